/*
 * A TextView whose selected state serves as the followed flag. It starts unfollowed, and a click
 * reports follow or unfollow to the listener according to that flag, without changing the flag
 * itself.
 */
package com.jalnovo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 关注/已关注按钮. 点击只通知监听器, 状态由setAttented/setUnattented设置(关注请求成功之后)
 */
public class AttentOrCancelAttentView extends TextView implements View.OnClickListener {
    private AttentClickListener listener;

    public AttentOrCancelAttentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setUnattented();
    }

    public void setOnAttentClickListener(AttentClickListener listener) {
        this.listener = listener;
    }

    /**
     * 显示为已关注
     */
    public void setAttented() {
        // The selected state is what onClick reads to choose the callback.
        setSelected(true);
        setText("已关注");
    }

    /**
     * 显示为未关注
     */
    public void setUnattented() {
        setSelected(false);
        setText("关注");
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks do nothing.
        if (listener == null) {
            return;
        }
        if (isSelected()) {
            listener.onCancelAttentClick(this);
        } else {
            listener.onAttentClick(this);
        }
    }
}
