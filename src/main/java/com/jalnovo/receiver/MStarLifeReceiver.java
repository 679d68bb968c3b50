/*
 * Receives Xiaomi push SDK callbacks and writes a log line for each through LogUtils. Successful
 * command results store the registration id, alias, topic or accept-time window in instance
 * fields, which later notification callbacks also update. A clicked notification's content is
 * parsed as JSON into a PushBean; if that yields an object, it goes with this receiver and the
 * context into a WelcomeActTask passed to MyUtils.runTask. Pass-through messages are only logged.
 */
package com.jalnovo.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalnovo.bean.PushBean;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MStarLifeReceiver extends PushMessageReceiver {
    private long mResultCode = -1;
    private String mReason;
    /**
     * Set from the first command argument whenever a register result succeeds, in either
     * onCommandResult or onReceiveRegisterResult.
     */
    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private String mAccount;
    private String mCommand;

    /**
     * Nothing happens for an empty message, a null context, or a null result from jsonParser.fromJson.
     */
    private void openNotification(Context context, String  mMessage){
        if (!TextUtils.isEmpty(mMessage) && context != null) {
            Gson jsonParser = new Gson();
            // Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here, so
            // the caller's later steps do not run.
            PushBean pushBean = jsonParser.fromJson(mMessage, PushBean.class);
            if (pushBean != null) {
                toWelcomeAct(context, pushBean);
            }
        }
    }

    /**
     * 跳到欢迎页
     */
    private void toWelcomeAct(final Context context, final PushBean pushBean) {
        
        // Only builds the task and passes it to MyUtils.runTask; this method starts no activity
        // itself.
        MyUtils.runTask(new WelcomeActTask(MStarLifeReceiver.this,context,pushBean));
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage command) {
        // cmdArg1 and cmdArg2 are null when command.getCommandArguments() is null or too short, so a successful
        // command with few arguments stores null.
        String cmdArg1 = ((command.getCommandArguments() != null && command.getCommandArguments().size() > 0) ? command.getCommandArguments().get(0) : null);
        String cmdArg2 = ((command.getCommandArguments() != null && command.getCommandArguments().size() > 1) ? command.getCommandArguments().get(1) : null);
        String log ;

        // With the literal on the left of equals, a null command name reaches the final else
        // branch instead of throwing.
        if ("register".equals(command.getCommand())) {
            // Only a zero command.getResultCode() takes the success branch and updates a stored field.
            // Otherwise only a log line is written.
            if (command.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "小米推送: 用户注册成功RegId=" + mRegId;
            } else {
                log = "小米推送: 用户注册失败";
            }
        } else if ("set-alias".equals(command.getCommand())) {
            if (command.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = "小米推送: 打别名成功mAlias=" + mAlias;
            } else {
                log = "小米推送: 打别名失败";
            }
        } else if ("unset-alias".equals(command.getCommand())) {
            if (command.getResultCode() == 0L) {
                // On success mAlias is set from the first argument, the same way set-alias sets
                // it.
                mAlias = cmdArg1;
                log = "小米推送: 取消别名成功mAlias=" + mAlias;
            } else {
                log = "小米推送: 取消别名失败";
            }
        } else if ("subscribe-topic".equals(command.getCommand())) {
            if (command.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "小米推送: 打Tag成功mTopic=" + mTopic;
            } else {
                log = "小米推送: 打Tag失败";
            }
        } else if ("unsubscibe-topic".equals(command.getCommand())) {
            if (command.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "小米推送: 取消Tag成功mTopic=" + mTopic;
            } else {
                log = "小米推送: 取消Tag失败";
            }
        } else if ("accept-time".equals(command.getCommand())) {
            if (command.getResultCode() == 0L) {
                // Both arguments are kept, e.g. arguments [a, b] give mStartTime a and mEndTime b.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = "小米推送: SetAcceptTimeSuccess " + mStartTime + " " + mEndTime;
            } else {
                log = "小米推送: SetAcceptTimeFail " + command.getReason();
            }
        } else {
            // Any other command name falls through to here and is logged with command.getReason().
            log = "小米推送: 用户onCommandResult异常" + command.getReason();
        }

        LogUtils.log(log);



    }


    @Override
    public void onNotificationMessageArrived(final Context context,
            final MiPushMessage message) {
        // message.toString() is called directly, so this callback relies on a non-null message.
        String log = "小米推送: 用户接到通知: message=" + message.toString() + "  " +
        "Content=" + message.getContent();
        LogUtils.log(log);

        // A non-empty message.getTopic() is kept as the topic and message.getAlias() is ignored. getAlias() becomes the
        // alias only when getTopic() is empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context,
            MiPushMessage message) {
        String log = "小米推送: 用户打开通知: message=" + message.toString() + "  " +
        "Content=" + message.getContent();;
        LogUtils.log(log);

        // Runs before the topic and alias are recorded, so an exception from the JSON parse leaves
        // mTopic and mAlias unchanged.
        openNotification(context,message.getContent());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context,
            MiPushMessage message) {
        // Only logs; unlike a clicked notification, the content is not parsed or passed to
        // openNotification.
        String log = "小米推送: onReceivePassThroughMessage 透传 " + message ;
        LogUtils.log(log);

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage command) {
        // Mirrors the register branch of onCommandResult, so whichever of the two callbacks
        // succeeds last sets mRegId.
        String cmdArg1 = ((command.getCommandArguments() != null && command.getCommandArguments().size() > 0) ? command.getCommandArguments().get(0) : null);
        String log ;
        if ("register".equals(command.getCommand())) {
            if (command.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "小米推送: 用户注册成功RegId=" + mRegId;
            } else {
                log = "小米推送: 用户注册失败";
            }
        }else{
            // A non-register command here is logged with command.getReason() and changes no field.
            log = "小米推送: 用户onReceiveRegisterResult异常" + command.getReason();
        }
        LogUtils.log(log);
    }

}
