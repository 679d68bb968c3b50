/*
 * Follows or unfollows a topic circle from a TopicCircleListItemView: the clicked view's tag holds
 * the topic id, and its selected state says whether the topic is already followed.
 */
package com.jalnovo.widget.view;

import android.view.View;

/**
 * 关注或取消关注话题圈
 */
class TopicAttentClickListener implements View.OnClickListener {
    private final TopicCircleListItemView itemView;

    TopicAttentClickListener(TopicCircleListItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold a non-null Integer, or unboxing fails.
        int topicID = (Integer) v.getTag();
        if (v.isSelected()) {
            itemView.cancelAttentTopic(topicID);
        } else {
            TopicCircleListItemView.callAttentTopic(itemView, topicID);
        }
    }
}
