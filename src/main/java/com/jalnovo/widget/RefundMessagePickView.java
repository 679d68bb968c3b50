/*
 * Draws a vertical picker of strings. The item at selectedIndex sits at the center, and neighbours
 * sit above and below at steps of 2.8 times minTextSize, shrinking and fading with distance.
 * Dragging changes scrollOffset. Once the offset passes half a step, the list itself rotates by
 * one and the offset wraps, so selectedIndex stays fixed while the items circulate. On release
 * with an offset left over, a ScrollTask is scheduled on the timer every 10 ms and given handler.
 */
package com.jalnovo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * RefundMessagePickView : 退款原因滚动体
 */
public class RefundMessagePickView extends View {
    /**
     * 最大文字大小,且此值是基准值,根据与中心点的距离远近进行编剧文字大小
     */
    private float maxTextSize = 40;
    /**
     * Text size and alpha are interpolated between these minimum and maximum values by the factor
     * from calcScale.
     */
    private float minTextSize = 20;

    private float maxAlpha = 255;
    private float minAlpha = 120;

    private Paint textPaint;
    /**
     * Only the RGB part is given here. Alpha is set on the paint before every drawText.
     */
    private int textColor = 0x333333;

    private int viewWidth;
    private int viewHeight;

    /**
     * The index of the centered item. It does not change while dragging, because the list rotates
     * instead.
     */
    private int selectedIndex;
    private List<String> items;

    private Timer timer;
    /**
     * The current task is cancelled on touch down and replaced on the next release.
     */
    ScrollTask scrollTask;

    /**
     * The drag offset of the center item in pixels. handleTouchMove keeps it within half a step,
     * which is ±28 with the default minTextSize of 20.
     */
    float scrollOffset = 0;
    private float lastTouchY;

    /**
     * Drawing waits for the first measure, because every position depends on viewWidth and
     * viewHeight.
     */
    private boolean measured = false;
    private SelectListener selectListener;

    public RefundMessagePickView(Context context) {
        super(context);
        init();
    }

    public RefundMessagePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Field initialisers run before the constructor body, so handler exists before init(). It is
     * bound to the looper of the thread that builds the view.
     */
    Handler handler = new PickHandler(this);

    /**
     * 根据与中心的距离计算相对基准大小的缩放比例
     */
    private float calcScale(float dis, float moved) {
        // The falloff is parabolic: 1 at the center, 0 at dis or beyond. Example: a dis of 100 and
        // a distance of 56 give 1 - 0.3136 = 0.686, so the size is 20 + 20 × 0.686, about 33.7.
        final float result = (float) (1 - Math.pow((moved / dis), 2));
        return result < 0 ? 0 : result;
    }

    final void notifySelected() {
        if (selectListener != null) {
            // items must be non-empty here, and selectedIndex must be within range.
            selectListener.onSelect(items.get(selectedIndex));
        }
    }

    private void drawItems(Canvas canvas) {
        // 以中心开始计算,已经得到中心文字的大小比例
        final float scale = calcScale(viewHeight / 4f, scrollOffset);
        final float fontSize = (maxTextSize - minTextSize) * scale + minTextSize;
        textPaint.setTextSize(fontSize);
        // Alpha runs from 120 at or beyond dis up to 255 at the center.
        textPaint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
        final float x = (float) (viewWidth / 2.0);
        final float y = (float) (viewHeight / 2.0 + scrollOffset);
        // The separator lines sit 28 px from the center, which is half the default 56 px step.
        // They are fixed numbers and do not follow minTextSize.
        canvas.drawLine(0, viewHeight / 2f - 28, viewWidth, viewHeight / 2f - 28, textPaint);
        canvas.drawLine(0, viewHeight / 2f + 28, viewWidth, viewHeight / 2f + 28, textPaint);

        final Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // This shifts the baseline so that the text's vertical middle sits on y. top is negative
        // and bottom positive.
        float baseline = (float) (y - (fontMetrics.bottom / 2.0 + fontMetrics.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, textPaint);

        // Rows run out to both ends of the list. Rows beyond viewHeight / 4 are still drawn, at
        // minimum size and alpha.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    /**
     * @param type -1 上面. 1:下面
     */
    private void drawItem(Canvas canvas, int rowNumber, int type) {
        // item之间的间距为最小文字大小的2.8倍
        float offset = (rowNumber * 2.8f * minTextSize + type * scrollOffset);
        // offset is the distance from the center. Example: row 1 below, with a scrollOffset of
        // -10, gives 56 - 10 = 46.
        float scale = calcScale(viewHeight / 4f, offset);
        final float fontSize = (maxTextSize - minTextSize) * scale + minTextSize;
        textPaint.setTextSize(fontSize);
        textPaint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));

        // A type of -1 places the row above the center, and 1 places it below.
        float translateY = (float) (viewHeight / 2.0 + type * offset);

        final Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        float baseline = (float) (translateY - (fontMetrics.bottom / 2.0 + fontMetrics.top / 2.0));
        canvas.drawText(items.get(selectedIndex + type * rowNumber), (float) (viewWidth / 2.0), baseline, textPaint);
    }

    private void handleTouchDown(MotionEvent event) {
        // A new touch stops any running task so that the finger takes over.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    /**
     * If the item reach top of bottom then it is time to rotate data
     * <p/>
     * list: [1,2,3,4,5]
     * <p/>
     * 1,2,3,4,5 -> 2,3,4,5,1
     * <p/>
     * 1,2,3,4,5 -> 5,1,2,3,4
     */
    private void rotateNext() {
        // The head moves to the tail, so the item that was below the center becomes centered. Both
        // rotations need a non-empty list that supports remove and add.
        final String firstItem = items.get(0);
        items.remove(0);
        items.add(firstItem);
    }

    /**
     * 控件滚动时的处理
     */
    private void handleTouchMove(MotionEvent event) {
        scrollOffset += event.getY() - lastTouchY;
        // Past half a step, the list rotates and the offset wraps by one full step. Example with
        // the default 20: an offset of 30 becomes 30 - 56 = -26 after rotatePrevious.
        if (scrollOffset > 2.8f * minTextSize / 2) {
            rotatePrevious();
            scrollOffset -= 2.8f * minTextSize;
        } else if (scrollOffset < -2.8f * minTextSize / 2) {
            rotateNext();
            scrollOffset += 2.8f * minTextSize;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void rotatePrevious() {
        // The tail moves to the head, bringing the item above the center into it.
        final String lastItem = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, lastItem);
    }

    /**
     * 把当前显示信息居于中间部分
     */
    private void handleTouchUp(MotionEvent event) {
        // 偏移不为0时启动定时任务滚回中间
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
        } else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            scrollTask = new ScrollTask(this, handler);
            // The first run starts with no delay, and then it repeats every 10 ms on the Timer's
            // own thread, not the UI thread.
            timer.schedule(scrollTask, 0, 10);
        }
    }

    private void init() {
        timer = new Timer();
        items = new ArrayList<String>();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw item
        if (measured) {
            drawItems(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled Timer cannot schedule again, so a new one is made when the view is attached
        // again after a detach.
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // The timer thread is stopped together with the view, so no task keeps running after
            // detach.
            timer.cancel();
            timer = null;
        }
        scrollTask = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        measured = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
        }
        // Every event is consumed, so the rest of the gesture keeps arriving here.
        return true;
    }

    public void setData(List<String> datas) {
        // The caller's list is stored as is, and dragging rotates it in place.
        items = datas;
        // The index starts at the middle element: 5 items give index 2, and an empty list gives 0.
        selectedIndex = datas.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(SelectListener listener) {
        selectListener = listener;
    }


    public void setSelected(int selected) {
        // The change takes effect at the next draw. The value must be a valid index into items.
        selectedIndex = selected;
    }

}
