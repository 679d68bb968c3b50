/*
 * Hosts four topic-circle category tabs as fragments in a ViewPager that stays in step with a
 * RadioGroup. initView wires both widgets, and initData builds the fragments once and then jumps
 * to the tab named by key_tab_index. Checking a radio button scrolls the pager, and a page change
 * checks the matching radio button and calls loadLazyData on that page's fragment.
 */
package com.jalnovo.activity.topic;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnovo.R;
import com.jalnovo.adapter.BrandPagerAdapter;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.fragment.TopicCircleTabFactory;
import com.jalnovo.fragment.TopicCircleType;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicCircleAllListAct extends SwipeBackActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    private NewNormalTopBar topBar;

    private RadioGroup tabGroup;

    private ViewPager viewPager;

    private BrandPagerAdapter pagerAdapter;

    private List<BaseFragment> fragments;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_all_topic_circle_list);
        initTopBar();
        tabGroup = (RadioGroup) findViewById(R.id.act_all_topic_circle_list_rg);
        viewPager = (ViewPager) findViewById(R.id.act_all_topic_circle_list_vp);
        // With four pages, a limit of 4 keeps every fragment alive once it is created.
        viewPager.setOffscreenPageLimit(4);//保留全部页面
        tabGroup.setOnCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        // key_tab_index is 1-based and defaults to the first tab, e.g. 3 gives index 2, the
        // SUBJECT tab.
        int index = getIntent().getIntExtra("key_tab_index", 1) - 1;
        if (pagerAdapter == null) {
            fragments = new ArrayList<BaseFragment>();
            for (int i = 0; i < 4; i++) {
                TopicCircleType topicType;
                switch (i) {
                    case 1:
                        topicType = TopicCircleType.TOPIC_CIRCLE_TYPE_ACTIVITY;
                        break;
                    case 2:
                        topicType = TopicCircleType.TOPIC_CIRCLE_TYPE_SUBJECT;
                        break;
                    case 3:
                        topicType = TopicCircleType.TOPIC_CIRCLE_TYPE_DISCUSS;
                        break;
                    // Page 0 falls through to LIVE, and pages 1 to 3 become ACTIVITY, SUBJECT and
                    // DISCUSS.
                    default:
                        topicType = TopicCircleType.TOPIC_CIRCLE_TYPE_LIVE;
                }
                // The flag is false only for the starting tab and true for the other three.
                fragments.add(TopicCircleTabFactory.create(topicType, i != index));
            }
            pagerAdapter = new BrandPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
        } else {
            // A later initData keeps the existing fragments and only refreshes the adapter.
            pagerAdapter.notifyDataSetChanged();
        }
        viewPager.setCurrentItem(index);//默认的被选中项
    }

    private void initTopBar() {
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle(MyUtils.getResString(R.string.top_title_topic_circle_list));
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onViewClick(View v, boolean isFastDoubleClick) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int position = 0;
        // Ids that match no case, including the first button, map to page 0.
        switch (checkedId) {
            case R.id.act_all_topic_circle_list_rb2:
                position = 1;
                break;
            case R.id.act_all_topic_circle_list_rb3:
                position = 2;
                break;
            case R.id.act_all_topic_circle_list_rb4:
                position = 3;
                break;
        }
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Radio child order must match page order. Checking the button fires onCheckedChanged,
        // which then targets the page already selected.
        RadioButton button = (RadioButton) tabGroup.getChildAt(position);
        button.setChecked(true);
        BaseFragment fragment = fragments.get(position);
        if (fragment != null) {
            fragment.loadLazyData();
        }
    }

}
