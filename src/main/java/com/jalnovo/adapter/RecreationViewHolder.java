/*
 * Holds one tile of the topic-circle row and serves both ordinary topic tiles and the trailing
 * more tile. setData fills a topic tile and stores its circle ID in the root view's tag for the
 * holder's own click handler. showMoreBtn instead widens the tile and makes it open the circle
 * list screen.
 */
package com.jalnovo.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.TopicCircleListAct;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.TopicCircleBean;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;

class RecreationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private BaseActvity act;
    private TextView tvContext;
    private TextView tvPersonActionCount;
    private ImageView img;
    private View view;

    public RecreationViewHolder(View view, BaseActvity act) {
        super(view);
        this.act = act;
        this.view = view;
        img = (ImageView) view.findViewById(R.id.list_item_top_recreation_item_bg_img);
        tvContext = (TextView) view.findViewById(R.id.list_item_top_recreation_item_bg_text);
        tvPersonActionCount = (TextView) view.findViewById(R.id.list_item_top_recreation_item_persion_count);
    }

    public void setData(TopicCircleBean bean) {
        BitmapManager.displayImageView(img, bean.CircleImagePath);
        tvContext.setText(bean.ComCirName != null ? bean.ComCirName : "");
        tvPersonActionCount.setText(bean.ParticipantCount + " 人参与");

        // The tag carries ComCirID to onClick, which casts it back to int.
        view.setTag(bean.ComCirID);
        view.setOnClickListener(this);
    }

    public void showMoreBtn() {
        // Sets the more tile to 140dp wide and replaces any click listener with one that starts
        // TopicCircleListAct.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = MyUtils.dip2px(140);
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, TopicCircleListAct.class);
                act.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Relies on setData having run for this view, since the tag must hold an Integer.
        int detailID = (int) v.getTag();
        SkipPageManager.toTopicCircleAct(act, detailID);
    }
}
