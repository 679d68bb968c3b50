// Stand-in for the JPush SDK (a push service, not rebuilt): keeps the stopped state and reaches no push
// server; tags are accepted as they are.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static boolean stopped;

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, null, newTags);
        }
    }

    public static Set<String> filterValidTags(Set<String> tags) {
        return tags;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void clearAllNotifications(Context context) {
    }
}
