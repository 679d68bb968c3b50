/*
 * Full-screen onboarding pager over three images. A row of non-clickable dots follows the current
 * page, and a ripple button appears only on the last page; when its animation completes it opens
 * NewMainAct and finishes this activity. On creation it also stores a boolean flag in the
 * "setting" preferences.
 */
package com.jalnovo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnovo.utils.GlobalParams;
import com.jalnovo.utils.MyUtils;
import com.andexert.library.RippleView;

/**
 * 引导页
 */
public class GuideAct extends FragmentActivity implements RippleView.OnRippleCompleteListener,
        ViewPager.OnPageChangeListener {
    /**
     * Array order is page order; these resource ids are also used as the dots' view ids.
     */
    private static int[] guideImgs = {R.drawable.guide_screen_1, R.drawable.guide_screen_2,
            R.drawable.guide_screen_3};
    private ViewPager vp;
    private RippleView rv;
    private android.widget.RadioGroup rg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before setContentView, which initViews calls right after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        initDatas();
    }

    private void initViews() {
        setContentView(R.layout.activity_guide);
        vp = (ViewPager) findViewById(R.id.act_guide_vp);
        rv = (RippleView) findViewById(R.id.act_guide_rv);
        rg = (RadioGroup) findViewById(R.id.act_guide_point_rg);
        RadioGroup.LayoutParams rbParams = new RadioGroup.LayoutParams(MyUtils.dip2px(7),
                MyUtils.dip2px(7));
        rbParams.setMargins(MyUtils.dip2px(3), 0, MyUtils.dip2px(3), 0);
        for (int i = 0; i < guideImgs.length; i++) {
            RadioButton rb = (RadioButton) View.inflate(this, R.layout.temp_rb_child, null);
            // Reusing the drawable ids gives each dot a distinct id within the group.
            rb.setId(guideImgs[i]);
            rb.setBackgroundResource(R.drawable.point_red_gray_selecter);
            rb.setLayoutParams(rbParams);
            // Dots only follow the pager; only swiping changes the selection.
            rb.setClickable(false);
            rg.addView(rb, i);
        }
        ((RadioButton) rg.getChildAt(0)).setChecked(true);

        vp.setOnPageChangeListener(this);
        rv.setOnRippleCompleteListener(this);

    }

    private void initDatas() {
        vp.setAdapter(new GuideAdapter());
        SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
        // The flag is written as soon as the guide opens, not when the user finishes it; commit
        // writes it synchronously.
        sp.edit().putBoolean(GlobalParams.SP_KEY_GO_2_MAIN_ACT, true).commit();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Runs after the ripple animation ends, then finishes this activity so back does not
        // return to the guide.
        Intent intent = new Intent();
        intent.setClass(GuideAct.this, NewMainAct.class);
        GuideAct.this.startActivity(intent);
        finish();
    }

    class GuideAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView that destroyItem removes when the pager drops it.
            ImageView iv = new ImageView(GuideAct.this);
            iv.setImageResource(guideImgs[position]);
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            return guideImgs.length;
        }

    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ((RadioButton) rg.getChildAt(position)).setChecked(true);
        // 显示隐藏进入主页按钮
        if (position == guideImgs.length - 1) {
            rv.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.INVISIBLE);
        }
    }
}
