/*
 * Caps a long movie introduction at seven lines. Each layout pass first sets the arrow to the
 * open_up_no drawable. Once the text wraps to more than seven lines, the listener removes itself,
 * shows the more view with the open_up arrow, and shrinks the text height to seven lines.
 */
package com.jalnovo.activity;

import android.view.View;
import android.view.ViewTreeObserver;

import com.jalnovo.R;

/**
 * 影视介绍超过7行时只显示7行, 并显示展开的箭头
 */
class IntroLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private NewMovieDetailInfoAct20160118 act;
    private View moreView;
    private View openCloseView;

    IntroLayoutListener(NewMovieDetailInfoAct20160118 act, View moreView, View openCloseView) {
        this.act = act;
        this.moreView = moreView;
        this.openCloseView = openCloseView;
    }

    @Override
    public void onGlobalLayout() {
        openCloseView.setBackgroundResource(R.drawable.open_up_no);
        int lines = act.introduceText.getLineCount();
        if (lines > 7) {
            // Removed only in the long case, so short text is checked again on every layout pass.
            act.introduceText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            moreView.setVisibility(View.VISIBLE);
            openCloseView.setBackgroundResource(R.drawable.open_up);
            // Average line height times 7, with integer division first: 10 lines in 400 px give
            // 400 / 10 * 7 = 280 px.
            act.introduceText.setHeight(act.introduceText.getHeight() / lines * 7);
        }
    }
}
