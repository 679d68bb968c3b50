/*
 * Opens the topic circle screen for the circle a TopicCircleListItemView is showing, using the
 * ComCirID of its topicBean and the item view's context as the starting activity.
 */
package com.jalnovo.widget.view;

import android.view.View;

import com.jalnovo.base.BaseActvity;
import com.jalnovo.manager.SkipPageManager;

/**
 * 打开话题圈
 */
class TopicItemClickListener implements View.OnClickListener {
    private final TopicCircleListItemView itemView;

    TopicItemClickListener(TopicCircleListItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        SkipPageManager.toTopicCircleAct((BaseActvity) itemView.getContext(), itemView.topicBean.ComCirID);
    }
}
