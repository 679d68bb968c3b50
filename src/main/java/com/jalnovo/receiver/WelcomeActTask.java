/*
 * Builds the intent that carries the push payload into the welcome screen and starts it when run.
 */
package com.jalnovo.receiver;

import android.content.Context;
import android.content.Intent;

import com.jalnovo.WelcomeAct;
import com.jalnovo.bean.PushBean;

/**
 * 打开推送通知: 带着推送的对象启动欢迎页, 由欢迎页跳到对象的详情
 */
class WelcomeActTask implements Runnable {
    private Context context;
    private PushBean pushBean;

    WelcomeActTask(MStarLifeReceiver receiver, Context context, PushBean pushBean) {
        this.context = context;
        this.pushBean = pushBean;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, WelcomeAct.class);
        intent.putExtra(WelcomeAct.KEY_PUSH_TYPE, pushBean);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
