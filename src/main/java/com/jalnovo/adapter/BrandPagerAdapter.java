/*
 * Fragment pager adapter whose pages come straight from the given list, in list order.
 */
package com.jalnovo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalnovo.base.BaseFragment;

import java.util.List;

/**
 * 页面为Fragment的ViewPager适配器, titles可为null
 */
public class BrandPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;
    private List<String> titles;

    public BrandPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        // The two-argument form passes null titles, so getPageTitle then returns null for every
        // page.
        this(fm, fragments, null);
    }

    public BrandPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles is given it must hold an entry for every fragment index, or get throws.
        return titles == null ? null : titles.get(position);
    }
}
