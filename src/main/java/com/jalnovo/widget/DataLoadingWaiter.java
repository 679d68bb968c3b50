/*
 * Overlays a content area with a loading indicator and moves it through four display states:
 * loading (scaling image, taps off), success (hidden), a custom text message, and failed (tap to
 * retry). Each show method records the state in currentState, sets whether the RippleView is
 * enabled, and notifies the optional OnReloadingListener in every state except the custom one.
 * Only showLoadFailedState enables the ripple, and the ripple's completion calls reloadData.
 */
package com.jalnovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.utils.MyAnimationUtils;
import com.andexert.library.RippleView;

/**
 * 数据加载等待视图控件
 */
public class DataLoadingWaiter extends RelativeLayout implements RippleView.OnRippleCompleteListener {
    /**
     * Holds the last state set by a show method. Before the first call it is 0, which matches none
     * of the STATE_ constants, so both is...State checks return false.
     */
    private int currentState;
    public static final int STATE_LOADING = 0x2;
    public static final int STATE_SUCCESS = 0x4;
    public static final int STATE_FAILED = 0x8;
    public static final int STATE_CUSTOM = 0x10;

    private RippleView rippleView;
    private TextView loadStateTv;
    private ImageView loadStateImg;
    /**
     * Created on the first loading state and reused afterwards, so repeated showLoading calls
     * restart the same animation object.
     */
    private ScaleAnimation sAnima;
    private OnReloadingListener mListener;

    public DataLoadingWaiter(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.widget_data_loading_wait, this);
        rippleView = (RippleView) findViewById(R.id.widget_data_loading_state_ripple_view);
        loadStateTv = (TextView) findViewById(R.id.widget_data_loading_state_tv);
        loadStateImg = (ImageView) findViewById(R.id.widget_data_loading_img);
        // Ripple completion is routed to onComplete, which is the only path to reloadData.
        rippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (null != mListener) {
            mListener.reloadData();
        }

    }

    public void setOnReloadingListener(OnReloadingListener onReloadingListener) {
        this.mListener = onReloadingListener;
    }

    /**
     * 加载中
     */
    public void showLoadingState() {
        currentState = STATE_LOADING;
        rippleView.setEnabled(false);//点击失效
        if (null != mListener) {
            mListener.onLoadingData();
        }
        setVisibility(VISIBLE);
        loadStateTv.setText(R.string.load_state_loading);

        if (null == sAnima) {
            sAnima = MyAnimationUtils.createScaleAnimation();
        }
        loadStateImg.startAnimation(sAnima);
    }

    /**
     * 加载成功
     */
    public void showLoadSuccessState() {
        currentState = STATE_SUCCESS;
        rippleView.setEnabled(false);//点击失效
        if (null != mListener) {
            mListener.onLoadindSuccess();
        }
        // Clears the scale animation before hiding; the next loading state starts it again.
        loadStateImg.clearAnimation();
        setVisibility(GONE);
    }

    /**
     * Shows arbitrary text with no animation and the ripple disabled. Unlike the other states, it
     * does not notify the listener.
     */
    public void showCustomState(String stateStr) {
        currentState = STATE_CUSTOM;
        rippleView.setEnabled(false);
        loadStateImg.clearAnimation();
        setVisibility(VISIBLE);
        loadStateTv.setText(stateStr);
    }

    /**
     * 加载失败
     */
    public void showLoadFailedState() {
        currentState = STATE_FAILED;
        // This is the only state that enables the ripple, so only a tap here can reach reloadData
        // through onComplete.
        rippleView.setEnabled(true);
        if (null != mListener) {
            mListener.onLoadindFailed();
        }
        // Visibility is left unchanged here, so the retry text shows only if an earlier loading or
        // custom state made the waiter visible.
        loadStateImg.clearAnimation();
        loadStateTv.setText(R.string.load_state_reload);
    }

    /**
     * 显示正在加载布局
     */
    public void showLoading() {
        showLoadingState();
    }

    /**
     * 隐藏布局,此时该控件不会遮盖其后面的控件,消失了
     */
    public void hideLoading() {
        showLoadSuccessState();
    }

    /**
     * 显示文字信息提示框
     */
    public void showMessage(String message) {
        showCustomState(message);
    }

    /**
     * 由于获取数据失败或者其他失败,显示重试
     */
    public void showRetry() {
        showLoadFailedState();
    }

    public int getCurrentState() {
        return currentState;
    }

    public boolean isLoadSuccessState() {
        return currentState == STATE_SUCCESS;
    }

    public boolean isLoaddingState() {
        return currentState == STATE_LOADING;
    }

    public interface OnReloadingListener {
        void onLoadingData();

        void onLoadindSuccess();

        void onLoadindFailed();

        void reloadData();
    }
}
