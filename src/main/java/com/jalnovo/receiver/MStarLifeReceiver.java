package com.jalnovo.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.c.a.j;
import com.jalnovo.bean.PushBean;
import com.jalnovo.util.DisplayUtil;
import com.jalnovo.util.LogUtil;
import com.xiaomi.mipush.sdk.e;
import com.xiaomi.mipush.sdk.f;
import com.xiaomi.mipush.sdk.i;

import java.util.List;

/**
 * Each callback writes a log line. The latest reg id, alias, topic and time window are held only
 * in fields of this instance.
 */
public class MStarLifeReceiver extends i {
    private long mResultCode = -1;
    private String mReason;
    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private String mAccount;
    private String mCommand;

    /**
     * Nothing happens for an empty message, a null context, or a null result from jsonParser.a.
     */
    private void openNotification(Context context, String  mMessage){
        if (!TextUtils.isEmpty(mMessage) && context != null) {
            j jsonParser = new j();
            PushBean pushBean = jsonParser.a(mMessage, PushBean.class);
            if (pushBean != null) {
                toWelcomeAct(context, pushBean);
            }
        }
    }

    /**
     * 跳到欢迎页
     */
    private void toWelcomeAct(final Context context, final PushBean pushBean) {
        
        // The jump is handed to DisplayUtil.runTask as a WelcomeActTask instead of being done
        // inside this callback.
        DisplayUtil.runTask(new WelcomeActTask(MStarLifeReceiver.this,context,pushBean));
    }

    @Override
    public void onCommandResult(Context context, e command) {
        // cmdArg1 and cmdArg2 are null when command.b() is null or too short, so a successful
        // command with few arguments stores null.
        String cmdArg1 = ((command.b() != null && command.b().size() > 0) ? command.b().get(0) : null);
        String cmdArg2 = ((command.b() != null && command.b().size() > 1) ? command.b().get(1) : null);
        String log ;

        if ("register".equals(command.a())) {
            // Only a zero command.c() takes the success branch and updates a stored field.
            // Otherwise only a log line is written.
            if (command.c() == 0L) {
                mRegId = cmdArg1;
                log = "小米推送: 用户注册成功RegId=" + mRegId;
            } else {
                log = "小米推送: 用户注册失败";
            }
        } else if ("set-alias".equals(command.a())) {
            if (command.c() == 0L) {
                mAlias = cmdArg1;
                log = "小米推送: 打别名成功mAlias=" + mAlias;
            } else {
                log = "小米推送: 打别名失败";
            }
        } else if ("unset-alias".equals(command.a())) {
            if (command.c() == 0L) {
                mAlias = cmdArg1;
                log = "小米推送: 取消别名成功mAlias=" + mAlias;
            } else {
                log = "小米推送: 取消别名失败";
            }
        } else if ("subscribe-topic".equals(command.a())) {
            if (command.c() == 0L) {
                mTopic = cmdArg1;
                log = "小米推送: 打Tag成功mTopic=" + mTopic;
            } else {
                log = "小米推送: 打Tag失败";
            }
        } else if ("unsubscibe-topic".equals(command.a())) {
            if (command.c() == 0L) {
                mTopic = cmdArg1;
                log = "小米推送: 取消Tag成功mTopic=" + mTopic;
            } else {
                log = "小米推送: 取消Tag失败";
            }
        } else if ("accept-time".equals(command.a())) {
            // This is the only command that uses two arguments, stored as the start and end of the
            // window.
            if (command.c() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = "小米推送: SetAcceptTimeSuccess " + mStartTime + " " + mEndTime;
            } else {
                log = "小米推送: SetAcceptTimeFail " + command.d();
            }
        } else {
            // Any other command name falls through to here and is logged with command.d().
            log = "小米推送: 用户onCommandResult异常" + command.d();
        }

        LogUtil.log(log);



    }


    @Override
    public void onNotificationMessageArrived(final Context context,
            final f message) {
        String log = "小米推送: 用户接到通知: message=" + message.toString() + "  " +
        "Content=" + message.c();
        LogUtil.log(log);

        // A non-empty message.e() is kept as the topic and message.d() is ignored. d() becomes the
        // alias only when e() is empty.
        if (!TextUtils.isEmpty(message.e())) {
            mTopic = message.e();
        } else if (!TextUtils.isEmpty(message.d())) {
            mAlias = message.d();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context,
            f message) {
        String log = "小米推送: 用户打开通知: message=" + message.toString() + "  " +
        "Content=" + message.c();;
        LogUtil.log(log);

        // The jump is attempted before the topic or alias is updated.
        openNotification(context,message.c());
        if (!TextUtils.isEmpty(message.e())) {
            mTopic = message.e();
        } else if (!TextUtils.isEmpty(message.d())) {
            mAlias = message.d();
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context,
            f message) {
        String log = "小米推送: onReceivePassThroughMessage 透传 " + message ;
        LogUtil.log(log);

    }

    @Override
    public void onReceiveRegisterResult(Context context, e command) {
        String cmdArg1 = ((command.b() != null && command.b().size() > 0) ? command.b().get(0) : null);
        String log ;
        // Only "register" is handled here, the same way as in onCommandResult.
        if ("register".equals(command.a())) {
            if (command.c() == 0L) {
                mRegId = cmdArg1;
                log = "小米推送: 用户注册成功RegId=" + mRegId;
            } else {
                log = "小米推送: 用户注册失败";
            }
        }else{
            log = "小米推送: 用户onReceiveRegisterResult异常" + command.d();
        }
        LogUtil.log(log);
    }

}
