// Stand-in for the Umeng update SDK (a self-update service, not rebuilt): every check answers that
// there is no newer version.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void update(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(1, null); // the SDK's UpdateStatus.No
        }
    }

    public static void forceUpdate(Context context) {
        update(context);
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
