/*
 * A ViewPager that scales pages down as they move away from the center, and keeps a
 * position-to-page map filled by the adapter. reset clears that map and sets the same adapter
 * again, so the pager rebuilds its pages from the first one.
 */
package com.jalnovo.widget.jazzyvp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 切换时带缩放效果的ViewPager,并记录每个位置的页面
 */
public class JazzyViewPager extends ViewPager {
    private static final float ZOOM_MAX = 0.5f;

    private Map<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        // The boolean false keeps the default drawing order of the pages.
        setPageTransformer(false, new ZoomInTransformer());
    }

    /**
     * 适配器在instantiateItem中调用,记录该位置的页面
     */
    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(position, obj);
    }

    public Map<Integer, Object> getmObjs() {
        return mObjs;
    }

    /**
     * 丢弃已有的页面,按适配器当前的数据重新创建,回到第一页
     */
    public void reset() {
        mObjs.clear();
        setAdapter(getAdapter());
    }

    public enum TransitionEffect {
        ZoomIn
    }

    /**
     * 当前页为原大小,离开中间的页面逐渐缩小到ZOOM_MAX
     */
    private static class ZoomInTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Scale falls linearly from 1 at position 0 to ZOOM_MAX at distance 1 and stays there
            // beyond it: position 0.5 gives 0.5 + 0.5 * 0.5 = 0.75.
            float scale = ZOOM_MAX + (1 - ZOOM_MAX) * (1 - Math.min(1, Math.abs(position)));
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
