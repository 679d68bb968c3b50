/*
 * Click handler for the video dialog's confirm button: it dismisses the detail activity's dialog
 * first, then asks the activity to open the movie link.
 */
package com.jalnovo.activity;

import android.view.View;

/**
 * 看视频弹窗的确定按钮: 关闭弹窗, 打开影视网址
 */
class VideoDialogListener implements View.OnClickListener {
    private NewMovieDetailInfoAct20160118 act;

    VideoDialogListener(NewMovieDetailInfoAct20160118 act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        act.videoDialog.dismiss();
        act.openMovieLink();
    }
}
