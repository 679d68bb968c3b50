/*
 * A layout that covers the views behind it and switches among four states: a loading icon flipping
 * on its Y axis, a text message, a retry prompt, and hidden. Each show or hide method sets the
 * state code, enables the ripple view only for retry, and either starts or cancels the shared
 * rotation animator. A ReloadListener hears state changes, the end of each rotation cycle while
 * loading, and each completed ripple.
 */
package com.jalnovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.andexert.library.RippleView.OnRippleCompleteListener;
import com.jalnovo.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

/**
 * <p class='detail'>
 * 数据加载时的等待控件,当此控件出现在其他控件上方时,相当于遮盖了其他控件,用户不能触摸其他控件
 * </p >
 *
 * @see #showLoading() 显示正在加载布局
 * @see #showMessage(String) 显示文字提示布局
 * @see #showRetry() 显示重试布局
 * @see #hideLoading() 关闭加载布局
 * @see #setOnReloadingListener(ReloadListener) 设置当重新加载时的监听器
 */
public class DataLoadingWaiterPart extends RelativeLayout implements Animator.AnimatorListener, OnRippleCompleteListener {
    private RippleView rippleView;
    private TextView messageView;
    private ImageView loadingIcon;
    /**
     * The animator is built on the first loading and reused. It plays one 360 degree flip and does
     * not repeat by itself.
     */
    private AnimatorSet animator;

    /**
     * 当前状态: 2 加载中, 4 隐藏, 8 重试, 16 文字提示
     */
    private int state;

    /**
     * 加载监听器
     */
    private ReloadListener reloadListener;

    /**
     * The constructor inflates its layout into this view and listens for ripple completion, which
     * drives onReload.
     */
    public DataLoadingWaiterPart(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.widget_data_loading_wait_part, this);
        rippleView = (RippleView) findViewById(R.id.data_loading_wait_part_ripple_view);
        messageView = (TextView) findViewById(R.id.data_loading_wait_part_tv);
        loadingIcon = (ImageView) findViewById(R.id.data_loading_wait_part_iv);
        rippleView.setOnRippleCompleteListener(this);
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * 旋转加载图标<br>
     * 第一步时Y从0°到180°旋转
     * 第二步时Y从180°到360°旋转
     */
    private void startRotation() {
        // A cycle is two half turns. The first goes from 0 to 180 degrees after a 500 ms delay,
        // the second from 180 to 360 after 250 ms, each lasting 1 s. One cycle takes about 2.75 s.
        if (animator == null) {
            final PropertyValuesHolder y1 = PropertyValuesHolder.ofKeyframe(
                    "RotationY", Keyframe.ofFloat(0f, 0), Keyframe.ofFloat(1f, 180f));
            final ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(loadingIcon, y1);
            anim1.setDuration(1000L);
            anim1.setStartDelay(500L);
            final PropertyValuesHolder y2 = PropertyValuesHolder.ofKeyframe(
                    "RotationY", Keyframe.ofFloat(0f, 180f), Keyframe.ofFloat(1f, 360));
            final ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(loadingIcon, y2);
            anim2.setDuration(1000L);
            anim2.setStartDelay(250L);
            animator = new AnimatorSet();
            animator.playSequentially(anim1, anim2);
            animator.addListener(this);
        }
        // Cancelling before starting makes a repeated showLoading restart the flip from 0 degrees
        // instead of ignoring the call.
        animator.cancel();
        animator.start();
    }

    /**
     * 显示正在加载布局,此时只看见等待加载动画,文字描述部分全都不显示
     */
    public void showLoading() {
        // The ripple is enabled only in the retry state, so it stays inert while loading.
        rippleView.setEnabled(false);
        // 实时更新loading界面的显示
        if (reloadListener != null) {
            reloadListener.onLoadingShown();
        }
        setVisibility(VISIBLE);
        loadingIcon.setVisibility(VISIBLE);
        loadingIcon.setImageResource(R.drawable.pic_loading_loading);
        messageView.setText("");
        startRotation();
        // State is set after the rotation starts. onAnimationEnd ignores callbacks unless state is 2.
        state = 2;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // showMessage, showRetry and hideLoading set a non-loading state before they cancel, so
        // the end callbacks their cancels cause stop here.
        if (animation == null || state != 2) {
            return;
        }
        if (reloadListener != null) {
            reloadListener.onLoadingAnimation(animation);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * 点击重试控件运行时,需要知道这一状态的变化(按下时是重试状态)
     */
    @Override
    public void onComplete(RippleView rippleView) {
        // The listener is notified on every completed ripple without a state check. Only showRetry
        // enables the ripple.
        if (reloadListener != null) {
            reloadListener.onReload();
        }
    }

    /**
     * 显示文字信息提示框
     */
    public void showMessage(String message) {
        // The loading icon stays, but its rotation is cancelled and freezes at its current angle.
        // Unlike the other states, no listener method is called.
        state = 16;
        rippleView.setEnabled(false);
        setVisibility(VISIBLE);
        loadingIcon.setVisibility(VISIBLE);
        loadingIcon.setImageResource(R.drawable.pic_loading_loading);

        messageView.setText(message);
        cancelAnimator();
    }

    /**
     * 隐藏布局,此时该控件不会遮盖其后面的控件,消失了
     */
    public void hideLoading() {
        state = 4;
        rippleView.setEnabled(false);
        // 实时更新loading界面的显示
        if (reloadListener != null) {
            reloadListener.onLoadingHidden();
        }
        // GONE takes the view out of layout, so the views behind it receive touches again.
        setVisibility(GONE);
        cancelAnimator();
    }

    /**
     * 由于获取数据失败或者其他失败,直接显示一面很大的重试图标
     */
    public void showRetry() {
        // This is the only state that enables the ripple, which turns the widget into a retry
        // button.
        state = 8;
        rippleView.setEnabled(true);
        // 实时更新loading界面的显示
        if (reloadListener != null) {
            reloadListener.onRetryShown();
        }
        setVisibility(VISIBLE);
        loadingIcon.setVisibility(VISIBLE);
        loadingIcon.setImageResource(R.drawable.pic_loading_error);

        messageView.setText(R.string.load_state_reload);
        cancelAnimator();
    }

    /**
     * 设置重新加载监听器
     */
    public void setOnReloadingListener(ReloadListener reloadingListener) {
        // This replaces any earlier listener. Passing null silences every callback.
        this.reloadListener = reloadingListener;
    }

}
