/*
 * Hosts three message tabs in a ViewPager driven by a RadioGroup and keeps the two in step in both
 * directions. A checked radio button moves the pager. A selected page checks the matching button
 * and asks its fragment to load its data. The pager's page count is taken from the number of radio
 * buttons.
 */
package com.jalnovo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.fragment.message.CommentStateFrag;
import com.jalnovo.fragment.message.MyNotificationFrag;
import com.jalnovo.fragment.message.SystemNotificationFrag;
import com.jalnovo.widget.NormalTopBar;

/**
 * 我的消息
 */
public class MyMessageAct extends BaseActvity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {

    private NormalTopBar topBar;
    private RadioGroup rg;
    private ViewPager vp;
    private MyCollectAdapter mAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_message);

        findView();

        setListener();
    }

    @Override
    protected void initData() {
        //适配器
        if (mAdapter == null) {
            // The adapter is created once; a repeated initData only asks it to refresh its pages.
            mAdapter = new MyCollectAdapter(getSupportFragmentManager());
            vp.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        ((RadioButton) rg.getChildAt(0)).setChecked(true);
    }

    private class MyCollectAdapter extends FragmentPagerAdapter {
        public MyCollectAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment frag;
            // Positions 0 and 1 get their own fragments; every other position, here 2, gets
            // SystemNotificationFrag.
            if(position == 0){
                frag = new CommentStateFrag();
            }else if(position == 1){
                frag = new MyNotificationFrag();
            }else{
                frag = new SystemNotificationFrag();
            }
            return frag;
        }

        @Override
        public int getCount() {
            // The page count follows the RadioGroup, so three buttons give three pages.
            return rg.getChildCount();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio button ids map to pages 0, 1 and 2 in order.
        int pageIndex = -1;
        switch (checkedId){
            case R.id.act_my_message_rb_1:
                pageIndex = 0;
                break;
            case R.id.act_my_message_rb_2:
                pageIndex = 1;
                break;
            case R.id.act_my_message_rb_3:
                pageIndex = 2;
                break;
        }
        vp.setCurrentItem(pageIndex, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_bar_back:
                onBackPressed();
                break;
        }
    }

    private void findView() {
        topBar = (NormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle(R.string.top_title_my_message);
        topBar.setTitleVisibility(true);
        topBar.setBackVisibility(true);

        rg = (RadioGroup) findViewById(R.id.act_my_message_rg);
        vp = (ViewPager) findViewById(R.id.act_my_message_vp);
        // A limit of 2 keeps both other pages alive around any of the three, so all tab fragments
        // stay attached while switching.
        vp.setOffscreenPageLimit(2);
    }

    private void setListener() {
        topBar.setOnBackListener(this);

        rg.setOnCheckedChangeListener(this);
        vp.setOnPageChangeListener(this);
    }

    /**
     * Only page selection is acted on; the scroll callbacks are left empty.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int item) {
        ((RadioButton)rg.getChildAt(item)).setChecked(true);
        // Checking the button above calls onCheckedChanged, which sets the same page again. The
        // fragment is taken by its index in the FragmentManager's list and told to load its data
        // lazily.
        BaseFragment frag = (BaseFragment) getSupportFragmentManager().getFragments().get(item);
        if(frag != null){
            frag.loadLazyData();
        }
    }

    /**
     * Gives outside callers access to the title bar.
     */
    public NormalTopBar getTopBar() {
        return topBar;
    }
}
