/*
 * Feeds a horizontal RecyclerView with one ImageView per picture URL. Each bind is handed to
 * MovieActorScreenshortViewHolder along with the whole URL list and the photo delegate, so a tap
 * can open a dialog at that picture.
 */
package com.jalnovo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnovo.listener.ShowPhotoViewDialogDelegate;
import com.jalnovo.utils.MyUtils;

import java.util.List;

public class MovieActorScreenshortAdapter extends RecyclerView.Adapter<MovieActorScreenshortViewHolder> {

	private List<String> datas;
	
	private ShowPhotoViewDialogDelegate photoDelegate;
	
	/**
	 * A single 122 by 75 dp LayoutParams with an 8 dp left margin, shared by every ImageView this
	 * adapter creates.
	 */
	private LinearLayout.LayoutParams llparams;
	public MovieActorScreenshortAdapter(List<String> datas,ShowPhotoViewDialogDelegate photoDelegate){
		this.datas=datas;
		this.photoDelegate=photoDelegate; 
		
		llparams = new LinearLayout.LayoutParams(MyUtils.dip2px(122), MyUtils.dip2px(75));
		llparams.setMargins(MyUtils.dip2px(8), 0, 0, 0);
	}
	
	@Override
	public MovieActorScreenshortViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		ImageView img = new ImageView(parent.getContext());
		img.setLayoutParams(llparams);
		return new MovieActorScreenshortViewHolder(img);
	}

	@Override
	public void onBindViewHolder(MovieActorScreenshortViewHolder holder,
			int position) {
		holder.setData(position,datas,photoDelegate);
	}

	@Override
	public int getItemCount() {
		// datas must not be null, since its size is read without a check.
		return datas.size();
	}

}
