/*
 * Horizontal list of images with names; clicking an item opens its detail page, passing the item's
 * id in a bundle under the key "id". The type given at construction picks the target for all
 * items: 1 opens a star detail, any other value a movie detail.
 */
package com.jalnovo.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;

import java.util.List;

/**
 * 横向的图片加名称列表, 点击打开该项的详情: type 1为明星, 2为影视
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private List<ImageItem> items;
    private Activity act;
    private int type;

    public ImageAdapter(List<ImageItem> items, Activity act, int type) {
        this.items = items;
        this.act = act;
        this.type = type;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item layout root's own layout params are not applied.
        return new ImageHolder(View.inflate(parent.getContext(), R.layout.similar_data_item, null));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // Final so the click listener created below can capture this position's item.
        final ImageItem item = items.get(position);
        BitmapManager.displayImageView(holder.img, item.imagePath);
        holder.name.setText(item.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The id travels under the key "id" for both target pages.
                bundle.putInt("id", item.id);
                if (type == 1) {
                    SkipPageManager.toActorDetail(act, bundle);
                } else {
                    SkipPageManager.toMovieDetail(act, bundle);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;

        ImageHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.similar_data_item_img);
            name = (TextView) view.findViewById(R.id.similar_data_item_name_cn);
        }
    }
}
