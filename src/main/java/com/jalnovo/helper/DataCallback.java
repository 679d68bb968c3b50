/*
 * Callback pair telling a listener that a like was added or removed.
 */
package com.jalnovo.helper;

/**
 * 喜欢(收藏)状态改变后的回调, 见LikeHelper.toggleLike
 */
public interface DataCallback {
    void onLiked();

    void onLikeCanceled();
}
