/*
 * Gives subclass activities swipe-to-close. After creation, the window's first decor child is
 * moved into a FrameLayout that drags it with a ViewDragHelper, from the left edge only. On
 * release the content settles fully to the right or back to 0. Reaching the full width finishes
 * the activity with no exit animation.
 */
package com.jalnovo.widget.swipebacklayout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnovo.base.BaseActvity;

/**
 * 从屏幕左边缘向右滑动可以关闭的页面,点击事件统一交给onViewClick处理
 */
public abstract class SwipeBackActivity extends BaseActvity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate has set the content view, so the decor
        // already holds the content to wrap.
        new SwipeBackLayout(this).attach();
    }

    @Override
    protected abstract void onViewClick(View v, boolean isFastDoubleClick);

    /**
     * 包住窗口的内容,拖动超过三分之一宽度(或向右快速滑动)后松手即关闭页面
     */
    private static class SwipeBackLayout extends FrameLayout {
        private final Activity activity;
        private final ViewDragHelper dragHelper;
        private View content;

        SwipeBackLayout(Activity activity) {
            super(activity);
            this.activity = activity;
            dragHelper = ViewDragHelper.create(this, new DragCallback());
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        void attach() {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            // The content is removed from the decor before it is added here, because a view can
            // have only one parent.
            content = decor.getChildAt(0);
            decor.removeView(content);
            addView(content);
            decor.addView(this);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            dragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        public void computeScroll() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        private class DragCallback extends ViewDragHelper.Callback {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                dragHelper.captureChildView(content, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // The left edge is clamped between 0 and the layout width, so the content can only
                // move right, and by at most one width.
                return Math.max(0, Math.min(getWidth(), left));
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // A rightward fling, or a drag past a third of the width, closes the page. On a
                // 1080 px width the threshold is 360, so releasing at 400 px closes it and
                // releasing at 300 px with no rightward velocity snaps it back.
                int left = xvel > 0 || child.getLeft() > getWidth() / 3 ? getWidth() : 0;
                dragHelper.settleCapturedViewAt(left, 0);
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                // Runs once the dragged or settling content reaches the right edge.
                // overridePendingTransition(0, 0) removes the exit animation, since the page is
                // already off screen.
                if (left >= getWidth()) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
    }
}
