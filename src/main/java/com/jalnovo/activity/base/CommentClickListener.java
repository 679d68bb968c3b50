/*
 * Click handler bound to one comment: it opens the user info card for the commenter's account id
 * captured at construction, using the detail activity as the starting context.
 */
package com.jalnovo.activity.base;

import android.view.View;

import com.jalnovo.manager.SkipPageManager;

/**
 * 点击一条评论: 打开评论者的名片
 */
class CommentClickListener implements View.OnClickListener {
    private NewDetailInfoBaseActivity20160120 act;
    private int accountID;

    CommentClickListener(NewDetailInfoBaseActivity20160120 act, int accountID) {
        this.act = act;
        this.accountID = accountID;
    }

    @Override
    public void onClick(View v) {
        SkipPageManager.toUserInfoCard(act, accountID);
    }
}
