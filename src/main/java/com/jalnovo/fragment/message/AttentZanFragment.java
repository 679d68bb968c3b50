/*
 * Starts its lazy load on display, then marks this message category read through the host
 * activity.
 */
package com.jalnovo.fragment.message;

import com.jalnovo.activity.message.MessageSimpleAct;

/**
 * 关注及点赞: 显示时加载, 并把这类消息标记为已读
 */
public class AttentZanFragment extends MyNotificationFrag {
    @Override
    public void initData() {
        loadLazyData();
        ((MessageSimpleAct) activity).markReaded("2");
    }
}
