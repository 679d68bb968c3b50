/*
 * Draws adapter items stacked around a highlighted center band and turns vertical drags into index
 * changes. currentItem is the only selection state: setCurrentItem clamps it and notifies
 * listeners, and setAdapter re-clamps it. scrollOffset only shifts the drawing while a finger is
 * down.
 */
package com.jalnovo.widget.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件,上下拖动选择适配器中的一项,选中项显示在中间
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private float scrollOffset;
    private float lastY;
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        // Each row is twice the 18 sp text size, so the default height of five rows equals ten
        // text heights.
        itemHeight = (int) (textSize * 2);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 超出范围的位置取最近的一项,选中项改变时通知监听
     */
    public void setCurrentItem(int index) {
        // With no adapter, or an empty one, count is 0 and max(0, min(-1, index)) yields 0.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = adapter == null ? 0 : adapter.getMaximumLength();
        // The width fits the widest item plus two characters, measured with the digit 0;
        // four-digit years get six digit widths.
        int width = (int) (textPaint.measureText("0") * (length + 2));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // Subtracting half of descent plus ascent centers the text vertically on centerY, because
        // ascent is negative.
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        // half is 3, so seven indexes around currentItem are drawn. The outer ones lie beyond the
        // default height and come into view as the offset moves.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            // Items past either end are skipped, which leaves blank rows before the first item and
            // after the last.
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, baseline + i * itemHeight + scrollOffset, textPaint);
        }
    }

    /**
     * 拖动超过半项的高度就选中相邻的一项,松手后回到中间
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            // Stops parents such as scroll views from taking over the gesture once it has started.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging down makes the offset positive.
            scrollOffset += event.getY() - lastY;
            lastY = event.getY();
            // Past half a row, the neighbouring item becomes current and the offset shifts by one
            // row. For example, with a row of 72 and an offset of 40, the previous item becomes
            // current and the offset becomes -32. At the first or last item the loop stops, and
            // the drawing just follows the finger.
            while (scrollOffset > itemHeight / 2f && currentItem > 0) {
                setCurrentItem(currentItem - 1);
                scrollOffset -= itemHeight;
            }
            while (scrollOffset < -itemHeight / 2f && adapter != null && currentItem < adapter.getItemsCount() - 1) {
                setCurrentItem(currentItem + 1);
                scrollOffset += itemHeight;
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Releasing drops any partial offset at once, without animation; the item chosen
            // during the drag stays current.
            scrollOffset = 0;
            invalidate();
            break;
        }
        return true;
    }
}
