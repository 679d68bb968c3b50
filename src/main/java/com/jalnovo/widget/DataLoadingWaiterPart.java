package com.jalnovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d.a.a_2;
import com.d.a.ai;
import com.d.a.b_2;
import com.d.a.o;
import com.d.a.s;
import com.jalnovo.R;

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
public class DataLoadingWaiterPart extends RelativeLayout implements b_2, OnRippleCompleteListener {
    private RippleView rippleView;
    private TextView messageView;
    private ImageView loadingIcon;
    private com.d.a.d animator;

    /**
     * 当前状态: 2 加载中, 4 隐藏, 8 重试, 16 文字提示
     */
    private int state;

    /**
     * 加载监听器
     */
    private ReloadListener reloadListener;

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
            animator.c();
        }
    }

    /**
     * 旋转加载图标<br>
     * 第一步时Y从0°到180°旋转
     * 第二步时Y从180°到360°旋转
     */
    private void startRotation() {
        // Built once on first use and reused on later calls.
        if (animator == null) {
            final ai y1 = ai.a(
                    "RotationY", o.a(0f, 0), o.a(1f, 180f));
            final s anim1 = s.a(loadingIcon, y1);
            anim1.a(1000L);
            anim1.d(500L);
            final ai y2 = ai.a(
                    "RotationY", o.a(0f, 180f), o.a(1f, 360));
            final s anim2 = s.a(loadingIcon, y2);
            anim2.a(1000L);
            anim2.d(250L);
            animator = new com.d.a.d();
            animator.b(anim1, anim2);
            animator.a(this);
        }
        animator.c();
        animator.a();
    }

    /**
     * 显示正在加载布局,此时只看见等待加载动画,文字描述部分全都不显示
     */
    public void showLoading() {
        // The ripple is enabled only in the retry state (8). Every other state disables it.
        rippleView.setEnabled(false);
        // 实时更新loading界面的显示
        if (reloadListener != null) {
            reloadListener.onLoadingShown();
        }
        setVisibility(VISIBLE);
        loadingIcon.setVisibility(VISIBLE);
        loadingIcon.setImageResource(R.drawable.pic_loading_loading);
        // Empty text leaves only the rotating icon visible.
        messageView.setText("");
        startRotation();
        // State is set after the rotation starts. a() ignores callbacks unless state is 2.
        state = 2;
    }

    @Override
    public void a(a_2 animation) {
        // Callbacks are forwarded only while loading, so any that arrive after showMessage,
        // hideLoading or showRetry are dropped.
        if (animation == null || state != 2) {
            return;
        }
        if (reloadListener != null) {
            reloadListener.onLoadingAnimation(animation);
        }
    }

    @Override
    public void b(a_2 animation) {

    }

    @Override
    public void c(a_2 animation) {

    }

    @Override
    public void d(a_2 animation) {

    }

    /**
     * 点击重试控件运行时,需要知道这一状态的变化(按下时是重试状态)
     */
    @Override
    public void onComplete(RippleView rippleView) {
        if (reloadListener != null) {
            reloadListener.onReload();
        }
    }

    /**
     * 显示文字信息提示框
     */
    public void showMessage(String message) {
        // Keeps the loading icon visible but stops its rotation.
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
        // GONE also gives up the layout space, so nothing behind is covered.
        setVisibility(GONE);
        cancelAnimator();
    }

    /**
     * 由于获取数据失败或者其他失败,直接显示一面很大的重试图标
     */
    public void showRetry() {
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
        this.reloadListener = reloadingListener;
    }

}
