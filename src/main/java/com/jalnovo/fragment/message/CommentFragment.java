/*
 * Runs the parent's initial load, then marks this category read; the host must be
 * MessageSimpleAct.
 */
package com.jalnovo.fragment.message;

import com.jalnovo.activity.message.MessageSimpleAct;

/**
 * 评论和回复: 显示时加载, 并把这类消息标记为已读
 */
public class CommentFragment extends CommentStateFrag {
    @Override
    public void initData() {
        super.initData();
        ((MessageSimpleAct) activity).markReaded("8");
    }
}
