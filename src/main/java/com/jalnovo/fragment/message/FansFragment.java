/*
 * Loads on display, then asks the MessageSimpleAct host to mark this category as read.
 */
package com.jalnovo.fragment.message;

import com.jalnovo.activity.message.MessageSimpleAct;

/**
 * 我的粉丝: 显示时加载, 并把这类消息标记为已读
 */
public class FansFragment extends MyNotificationFrag {
    @Override
    public void initData() {
        loadLazyData();
        ((MessageSimpleAct) activity).markReaded("16");
    }
}
