/*
 * A ViewPager that does not intercept touches above a top boundary, leaving them to its children.
 * The boundary is a dimension offset minus the parent's scroll distance, which is fed in through
 * setCurentScrollY.
 */
package com.jalnovo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalnovo.R;
import com.jalnovo.utils.MyUtils;

/**
 * 触摸点位于顶部区域(减去当前滚动距离)之上时不拦截触摸事件的ViewPager
 */
public class HomeFragViewPager extends ViewPager {
    /**
     * 父控件当前的滚动距离
     */
    private int currentScrollY;
    private int actorTopOffset;

    public HomeFragViewPager(Context context) {
        super(context);
    }

    public HomeFragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor loads the offset. The one-argument constructor leaves it at 0,
        // which exempts no touches.
        actorTopOffset = MyUtils.getContext().getResources().getDimensionPixelSize(R.dimen.movie_actor_top_jvp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 触摸点在顶部区域之上时不拦截
        if (ev.getRawY() < actorTopOffset - currentScrollY) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置父控件当前的滚动距离
     */
    public void setCurentScrollY(int scrollY) {
        this.currentScrollY = scrollY;
    }
}
