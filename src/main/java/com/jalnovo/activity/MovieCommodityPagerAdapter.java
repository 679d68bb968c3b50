/*
 * Movie-detail form of CommodityPagerAdapter. Its overloads take MovieItemBean20160118 and feed
 * data.list through the same items list and loading-page logic, and setLoadingPosition only
 * forwards to setLoadingIndex.
 */
package com.jalnovo.activity;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.jalnovo.bean.MovieItemBean20160118;

/**
 * 影视详情的竖向翻页: 每页一个相关商品; 正在加载的下一页先显示加载中
 */
class MovieCommodityPagerAdapter extends CommodityPagerAdapter {

    MovieCommodityPagerAdapter(Activity act, FragmentManager fm) {
        super(act, fm);
    }

    void setData(MovieItemBean20160118 data) {
        // Clearing before addData makes setData a replace, while addData alone appends a page of
        // items.
        items.clear();
        addData(data);
    }

    void addData(MovieItemBean20160118 data) {
        addItems(data.list);
    }

    void setLoadingPosition(int position) {
        setLoadingIndex(position);
    }
}
