/*
 * Expands the introduction when the visible more view is clicked. It lifts the line limit and
 * measures the full height at the current width. Then it hides the more view, animates the height
 * from seven lines to the full height over 500 ms, and sets the arrow to open_down.
 */
package com.jalnovo.activity;

import android.animation.ObjectAnimator;
import android.view.View;

import com.jalnovo.R;

/**
 * 点击展开的箭头: 影视介绍从7行展开到全部
 */
class IntroToggleListener implements View.OnClickListener {
    private NewMovieDetailInfoAct20160118 act;
    private View openCloseView;

    IntroToggleListener(NewMovieDetailInfoAct20160118 act, View openCloseView) {
        this.act = act;
        this.openCloseView = openCloseView;
    }

    @Override
    public void onClick(View v) {
        // Once hidden, the view makes later clicks do nothing, so this listener only expands and
        // never collapses.
        if (v.getVisibility() == View.VISIBLE) {
            act.introduceText.setMaxLines(Integer.MAX_VALUE);
            // An EXACTLY width with an UNSPECIFIED height makes the text report its full wrapped
            // height.
            act.introduceText.measure(View.MeasureSpec.makeMeasureSpec(act.introduceText.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int fullHeight = act.introduceText.getMeasuredHeight();
            act.introduceText.setHeight(0);
            v.setVisibility(View.GONE);
            int span = act.introduceText.getLineHeight() * 7;
            // ObjectAnimator calls setHeight on the TextView for each frame, starting from seven
            // line heights.
            ObjectAnimator.ofInt(act.introduceText, "height", span, fullHeight).setDuration(500).start();
            openCloseView.setBackgroundResource(R.drawable.open_down);
        }
    }
}
