/*
 * Auto-scrolling image carousel built on ViewPager. The adapter reports Integer.MAX_VALUE pages
 * and maps each page to an image by position modulo the list size, so scrolling appears endless. A
 * Handler advances one page every RUNNING_TIME ms. Touching the pager pauses it, lifting the
 * finger resumes it, and detaching from the window stops it. Callers set the image URLs and
 * optional indicator dots, then call startRoll. Page changes repaint the dots, and a tap reports
 * the image index to PageItemCheckedListener.
 */
package com.jalnovo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnovo.R;
import com.jalnovo.manager.BitmapManager;

import java.util.List;

public class RollViewPager extends ViewPager {
    private Context context;
    private float downX;

    private List<String> imgUrls;
    private List<String> actUrls;
    private int currentPosition = -1;
    /**
     * Delay in milliseconds between automatic advances; it is static, so every instance shares it.
     */
    private static int RUNNING_TIME = 3000;

    private boolean isFirst = true;
    private List<ImageView> points;
    // 图片总数，用于计算点击的图片位置
    private int totalPage = -1;
    private MyPagerAdapter mPagerAdapter;
    private PageItemCheckedListener pageCheckedListener;
    // 滚动图片选中点drawable id;
    private int drawPressedPoint = R.drawable.point_pressed;
    private int drawNomalPoint = R.drawable.point_normal;

    public void setDrawPressedPoint(int drawPressedPoint) {
        this.drawPressedPoint = drawPressedPoint;
    }

    public void setDrawNomalPoint(int drawNomalPoint) {
        this.drawNomalPoint = drawNomalPoint;
    }

    public RollViewPager(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Each message advances one page with animation and queues the next, so one message keeps the
     * carousel moving until clearRoll removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int[] location = new int[2];
            RollViewPager.this.getLocationOnScreen(location);

            RollViewPager.this.setCurrentItem(
                    RollViewPager.this.getCurrentItem() + 1, true);
            handler.sendEmptyMessageDelayed(0, RUNNING_TIME);

        }
    };

    private void init() {
        /**
         * 页面切换时更新圆点
         */
        setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (imgUrls != null) {
                    // 设置圆点
                    int realPosition = position % imgUrls.size();
                    // Dots are repainted only when there is more than one, and dot i stands for
                    // image i.
                    if (points != null && points.size() > 1) {
                        for (int i = 0; i < points.size(); i++) {
                            if (i == realPosition) {
                                points.get(i).setImageResource(
                                        drawPressedPoint);
                            } else {
                                points.get(i).setImageResource(
                                        drawNomalPoint);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void startRoll() {
        if (imgUrls != null) {

            // The adapter is created once; later calls only notify it, so the existing adapter
            // picks up the current image list.
            if (mPagerAdapter == null) {
                mPagerAdapter = new MyPagerAdapter();
                setAdapter(mPagerAdapter);
            } else {
                mPagerAdapter.notifyDataSetChanged();
            }
            if (isFirst && imgUrls.size() > 0) {
                // Jumps to a page near 40000 that is a multiple of the image count plus the
                // current image index, leaving thousands of pages to scroll back through. With 3
                // images from item 0: 40000 % 3 = 1, which gives 39999 + 0 = 39999, and that maps
                // to image 0.
                setCurrentItem(40000 - 40000 % imgUrls.size()
                        + getCurrentItem() % imgUrls.size(), true); // 为了循环滚动
                isFirst = false;
            }
            roll();
        }

    }

    private void roll() {
        // Clearing first keeps at most one pending advance, so repeated calls never speed up the
        // rotation.
        clearRoll();
        handler.sendEmptyMessageDelayed(0, RUNNING_TIME);
    }

    public void clearRoll() {
        handler.removeCallbacksAndMessages(null);
    }

    private int startX, startY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getRawX();
                startY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getRawX();
                int moveY = (int) ev.getRawY();
                int desX = startX - moveX;
                int desY = startY - moveY;
                //判断用户是左右滑动还是上下滑动
                if (Math.abs(desX) * 2 >= Math.abs(desY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Auto-roll pauses while the finger is down; UP and CANCEL both resume it.
                clearRoll();
                break;
            case MotionEvent.ACTION_CANCEL:
                roll();
                break;
            case MotionEvent.ACTION_UP:
                roll();

                float upX = ev.getX();// 取得当前滑动位置，即最后位置
                // Less than 10 px of horizontal travel counts as a tap. The adapter position is
                // reduced to an image index; for example, item 40001 with 3 images gives 2.
                if (Math.abs(upX - downX) < 10 && pageCheckedListener != null) { // 点击事件
                    pageCheckedListener.onPageItemChecked(getCurrentItem() % totalPage);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearRoll();
        super.onDetachedFromWindow();
    }

    public void setOnPageItemClickListener(PageItemCheckedListener pageCheckedListener) {
        this.pageCheckedListener = pageCheckedListener;
    }

    public void setImgList(List<String> imgList) {
        totalPage = imgList.size();
        this.imgUrls = imgList;
    }

    public void setPoints(List<ImageView> points) {
        this.points = points;
    }

    public void setActUrls(List<String> actUrls) {
        this.actUrls = actUrls;
    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With no images the pager shows a single empty page; otherwise the page count is
            // effectively unbounded.
            return (imgUrls == null || imgUrls.size() == 0) ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object; // 判断是否由对象生成界面
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            currentPosition = position;
            ImageView iv = new ImageView(getContext());
            if (imgUrls != null && imgUrls.size() > 0) {
                int realPosition = position % imgUrls.size();
                // The ImageView stays empty when imgUrls is null or empty.
                BitmapManager.displayImageView(iv, imgUrls.get(realPosition));
            }
            // Each page gets a new ImageView, added to the container and returned as its own key.
            // isViewFromObject relies on that identity, and destroyItem removes the same view.
            container.addView(iv); // 容器中添加对象
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface PageItemCheckedListener {
        void onPageItemChecked(int position);
    }

}
