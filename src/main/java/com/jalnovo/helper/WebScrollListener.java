/*
 * Notifies the web screen once a page finishes loading, with success or failure.
 */
package com.jalnovo.helper;

/**
 * 网页界面: 页面加载完成或失败
 */
public interface WebScrollListener {
    void onPageLoaded(boolean success);
}
