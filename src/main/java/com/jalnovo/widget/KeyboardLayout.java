/*
 * Infers soft-keyboard visibility from this layout's own height, taking the tallest height seen as
 * the keyboard-closed height. It reports SHOW or HIDE, with the layout's bottom, to one optional
 * listener.
 */
package com.jalnovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根据自身高度的变化判断软键盘的弹出和收起
 */
public class KeyboardLayout extends RelativeLayout {
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    private onKybdsChangeListener mListener;
    private int maxHeight;
    private boolean keyboardShown;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        mListener = listener;
    }

    /**
     * 高度比最大高度小时软键盘弹出,恢复到最大高度时收起,回调中传入布局的底部位置
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // maxHeight only grows, so the first size change sets it.
        if (h > maxHeight) {
            maxHeight = h;
        }
        // SHOW is sent on every size change below the maximum, so it can repeat. HIDE is sent
        // once, only when the height returns to the maximum after a SHOW.
        if (h < maxHeight) {
            keyboardShown = true;
            if (mListener != null) {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW, getBottom());
            }
        } else if (keyboardShown) {
            keyboardShown = false;
            if (mListener != null) {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE, getBottom());
            }
        }
    }

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state, int bottom);
    }
}
