// Stand-in for the Umeng update SDK (a self-update service, not rebuilt).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
