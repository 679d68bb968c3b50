/*
 * Keeps a ScrollTabHolder handed in from outside in a protected field for subclasses, and
 * implements the interface's onScroll as a no-op.
 */
package com.jalnovo.widget.scrolltab;

import android.widget.AbsListView;

import com.jalnovo.base.BaseFragment;

/**
 * 把列表的滚动通知给页面头部的Fragment
 */
public abstract class ScrollTabHolderFragment extends BaseFragment implements ScrollTabHolder {
    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // 列表自己的滚动在子类的OnScrollListener中处理
    }
}
