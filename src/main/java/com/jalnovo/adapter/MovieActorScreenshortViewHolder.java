/*
 * Holds one picture cell. setData loads the URL at the bound position, and a tap reports that
 * position and the full URL list to the photo delegate when one is set.
 */
package com.jalnovo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jalnovo.listener.ShowPhotoViewDialogDelegate;
import com.jalnovo.manager.BitmapManager;

import java.util.List;

class MovieActorScreenshortViewHolder extends RecyclerView.ViewHolder {

	private ImageView img;

	public MovieActorScreenshortViewHolder(View view) {
		super(view);
		// The item view must be the ImageView itself, as created by MovieActorScreenshortAdapter;
		// any other view makes the cast throw.
		img = (ImageView) view;
	}

	public void setData(final int position,final List<String> urls,final ShowPhotoViewDialogDelegate photoDelegate) {
		BitmapManager.displayImageView(img, urls.get(position));
		// Re-set on each bind so that a recycled cell reports its current position.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoDelegate!=null) {
					photoDelegate.notifyShowPhotoDialogListString(position, urls);
				}
			}
		});
	}
}
