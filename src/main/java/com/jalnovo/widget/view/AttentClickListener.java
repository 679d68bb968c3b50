/*
 * Two callbacks, chosen by the view's current state, each passing the clicked view.
 */
package com.jalnovo.widget.view;

/**
 * 关注按钮的点击: 未关注时点击为关注, 已关注时点击为取消关注
 */
public interface AttentClickListener {
    void onAttentClick(AttentOrCancelAttentView view);

    void onCancelAttentClick(AttentOrCancelAttentView view);
}
