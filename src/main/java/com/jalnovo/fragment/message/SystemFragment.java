/*
 * Loads immediately and marks this category read; the cast requires a MessageSimpleAct host.
 */
package com.jalnovo.fragment.message;

import com.jalnovo.activity.message.MessageSimpleAct;

/**
 * 系统消息: 显示时加载, 并把这类消息标记为已读
 */
public class SystemFragment extends SystemNotificationFrag {
    @Override
    public void initData() {
        loadLazyData();
        ((MessageSimpleAct) activity).markReaded("4");
    }
}
