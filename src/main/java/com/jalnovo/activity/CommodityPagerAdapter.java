/*
 * Backs the vertical goods pager. items holds the loaded goods, and loadingIndex marks a page past
 * the end that shows as loading. getCount covers both, and getItem builds a new fragment for each
 * position. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds all
 * pages.
 */
package com.jalnovo.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalnovo.bean.ActorCommodityItem20160113;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 明星详情的竖向翻页: 每页一个相关商品; 正在加载的下一页先显示加载中
 */
class CommodityPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Package-visible so MovieCommodityPagerAdapter can clear it; holds movie or actor entries.
     */
    List<Serializable> items = new ArrayList<Serializable>();
    /**
     * -1 means there is no loading page.
     */
    private int loadingIndex = -1;

    CommodityPagerAdapter(Activity act, FragmentManager fm) {
        super(fm);
    }

    void setData(ActorCommodityItem20160113 data) {
        items.clear();
        addData(data);
    }

    void addData(ActorCommodityItem20160113 data) {
        addItems(data.ObjActorCommodityList);
    }

    void addItems(List<? extends Serializable> list) {
        items.addAll(list);
        // New data replaces the loading page.
        loadingIndex = -1;
        notifyDataSetChanged();
    }

    void setLoadingIndex(int index) {
        loadingIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 10 items with loadingIndex 10 give 11 pages, the last one loading; with
        // loadingIndex -1 they give 10.
        return Math.max(items.size(), loadingIndex + 1);
    }

    @Override
    public Fragment getItem(int position) {
        // count is items.size(), so the total passed to a page never includes the loading page.
        return CommodityPageFragment.newInstance(position < items.size() ? items.get(position) : null, position, items.size());
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes FragmentStatePagerAdapter drop and rebuild each fragment after a
        // data change, so a loading page turns into its item once loaded.
        return POSITION_NONE;
    }
}
