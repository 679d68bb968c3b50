package com.jalnovo;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalnovo.base.BaseAct;
import com.jalnovo.utils.ResourceUtils;
import com.jalnovo.widget.NormalTopBar;

/**
 * Collection page with five tabs. The RadioGroup and the ViewPager keep each other in sync: a
 * checked button selects a page, and a selected page checks a button.
 */
public class MyCollectAct extends BaseAct implements
        ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private NormalTopBar topBar;

    private ViewPager viewPager;
    RadioGroup radioGroup;

    private CollectPagerAdapter adapter;

    private void initViews() {
        topBar = (NormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle(R.string.top_title_my_collect);
        topBar.setActionText("编辑");
        topBar.setActionTextColor(ResourceUtils.getColor(R.color.black_15));
        topBar.setTitleVisibility(true);
        topBar.setBackVisibility(true);
        topBar.setActionTextVisibility(false);

        radioGroup = (RadioGroup) findViewById(R.id.act_my_collect_rg);
        viewPager = (ViewPager) findViewById(R.id.act_my_collect_vp);
        // A limit of 4 keeps the current page plus four others alive, so all five tabs stay built
        // while switching.
        viewPager.setOffscreenPageLimit(4);
    }

    private void bindListeners() {
        topBar.setOnBackListener(this);
        topBar.setOnActionListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // Page index equals child index in the group, so the buttons must stay in the same order
        // as the pages.
        RadioButton rb = (RadioButton) radioGroup.getChildAt(position);
        rb.setChecked(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void setUpContent() {
        setContentView(R.layout.activity_my_collect);
        initViews();
        bindListeners();
    }

    @Override
    protected void loadData() {
        // The adapter is created only once. Later loads call c() on it rather than replacing it.
        if (adapter == null) {
            adapter = new CollectPagerAdapter(this, f());
            viewPager.setAdapter(adapter);
        } else {
            adapter.c();
        }
        // Checking the first button fires onCheckedChanged, which moves the pager to page 0.
        RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
        rb.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The value stays -1 only for an id outside the five cases. The case order must match the
        // page order.
        int current = -1;
        switch (checkedId) {
            case R.id.act_my_collect_rb_1:
                current = 0;
                break;
            case R.id.act_my_collect_rb_2:
                current = 1;
                break;
            case R.id.act_my_collect_rb_3:
                current = 2;
                break;
            case R.id.act_my_collect_rb_4:
                current = 3;
                break;
            case R.id.act_my_collect_rb_5:
                current = 4;
                break;
        }
        viewPager.setCurrentItem(current, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
            case R.id.top_bar_action:
                Toast.makeText(this, "编....辑", Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }
}
