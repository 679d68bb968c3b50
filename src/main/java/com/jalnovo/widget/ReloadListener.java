/*
 * Callbacks for loading shown, its animation, reload, loading hidden and retry shown.
 */
package com.jalnovo.widget;

import com.nineoldandroids.animation.Animator;

/**
 * DataLoadingWaiterPart的状态监听器
 */
public interface ReloadListener {
    void onLoadingShown();

    void onLoadingAnimation(Animator animation);

    void onReload();

    void onLoadingHidden();

    void onRetryShown();
}
