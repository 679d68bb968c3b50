/*
 * Declares the two scroll hooks a tabbed page list uses: reporting list scroll with its page
 * index, and adjusting to a given scroll height.
 */
package com.jalnovo.widget.scrolltab;

import android.widget.AbsListView;

public interface ScrollTabHolder {

	/**
	 * 回调滚动接口
	 */
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

	void adjustScroll(int scrollHeight);

}
