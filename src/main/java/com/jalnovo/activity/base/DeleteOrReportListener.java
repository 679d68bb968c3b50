/*
 * Click handler for a comment's action button; the owner flag and comment id are fixed per comment
 * when the listener is built.
 */
package com.jalnovo.activity.base;

import android.view.View;

import com.jalnovo.manager.SkipPageManager;

/**
 * 评论的删除(自己的评论)或举报(别人的评论), 未登录时先去登录
 */
class DeleteOrReportListener implements View.OnClickListener {
    private NewDetailInfoBaseActivity20160120 act;
    private boolean isOwner;
    private int commentInfoID;

    DeleteOrReportListener(NewDetailInfoBaseActivity20160120 act, boolean isOwner, int commentInfoID) {
        this.act = act;
        this.isOwner = isOwner;
        this.commentInfoID = commentInfoID;
    }

    @Override
    public void onClick(View v) {
        // Without a signed-in user neither dialog opens and the login screen is started for a
        // result; otherwise the owner gets the primary dialog and anyone else the secondary one,
        // both given the comment id.
        if (act.currentUser == null) {
            SkipPageManager.go2LoginActByUserSignInFrgForResult(act);
        } else if (isOwner) {
            act.showPrimaryDialog(commentInfoID);
        } else {
            act.showSecondaryDialog(commentInfoID);
        }
    }
}
