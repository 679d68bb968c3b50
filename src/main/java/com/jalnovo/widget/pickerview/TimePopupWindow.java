/*
 * Builds, in code, a full-width popup with a cancel/OK bar above three wheels for year (1900 to
 * 2100), month and day. showAtLocation moves the wheels to a date. Changes on the year and month
 * wheels rebuild the day wheel's range through updateDays. OK turns the three indexes into a Date
 * for the listener, and either button closes the popup.
 */
package com.jalnovo.widget.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnovo.widget.pickerview.lib.OnWheelChangedListener;
import com.jalnovo.widget.pickerview.lib.WheelAdapter;
import com.jalnovo.widget.pickerview.lib.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * 年月日选择弹窗,点确定后回调选中的日期
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private final TextView btnSubmit;
    private OnTimeSelectListener timeSelectListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        // 12 dp converted to pixels by screen density, for example 18 px at density 1.5.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(context);
        TextView btnCancel = new TextView(context);
        btnCancel.setText(android.R.string.cancel);
        btnCancel.setPadding(padding, padding, padding, padding);
        btnCancel.setOnClickListener(this);
        btnSubmit = new TextView(context);
        btnSubmit.setText(android.R.string.ok);
        btnSubmit.setGravity(Gravity.RIGHT);
        btnSubmit.setPadding(padding, padding, padding, padding);
        btnSubmit.setOnClickListener(this);
        bar.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(btnSubmit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        wvYear = new WheelView(context);
        wvYear.setAdapter(new NumericAdapter(START_YEAR, END_YEAR));
        wvMonth = new WheelView(context);
        wvMonth.setAdapter(new NumericAdapter(1, 12));
        wvDay = new WheelView(context);
        wvDay.setAdapter(new NumericAdapter(1, 31));
        // 年或月改变时,日的范围跟着变
        OnWheelChangedListener monthListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // These listeners fire on every index change, including changes made by setCurrentItem in
        // code, not only by dragging.
        wvYear.addChangingListener(monthListener);
        wvMonth.addChangingListener(monthListener);
        LinearLayout wheels = new LinearLayout(context);
        wheels.addView(wvYear, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wvMonth, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wvDay, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(wheels);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 显示弹窗,滚轮停在date这一天
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date leaves the calendar at the current time.
        if (date != null) {
            calendar.setTime(date);
        }
        // Wheel indexes are offsets: year 1950 is index 50, and Calendar months are already
        // zero-based, so they map directly to month indexes.
        wvYear.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
        wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        // setCurrentItem fires the listener only when the index changes, so updateDays is called
        // here explicitly. It must run before the day is set; otherwise a day wheel still sized
        // for a shorter month would clamp the 31st to its last day.
        updateDays();
        // Days are 1-based while indexes are 0-based, so the 15th is index 14.
        wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        showAtLocation(parent, gravity, x, y);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() removes the time fields left by getInstance, and day 1 is valid in every month.
        // getActualMaximum then gives 28 or 29 for February, and 30 or 31 for the other months.
        calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        // Replacing the adapter clamps the current day to the new range: index 30 (the 31st)
        // becomes index 27 when February has 28 days.
        wvDay.setAdapter(new NumericAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    @Override
    public void onClick(View v) {
        // Only OK with a listener set produces a date; cancel, and OK without a listener, only
        // dismiss.
        if (v == btnSubmit && timeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // Because the calendar was cleared, the Date is midnight of the chosen day in the
            // default time zone.
            calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), wvDay.getCurrentItem() + 1);
            timeSelectListener.onTimeSelect(calendar.getTime());
        }
        dismiss();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * min到max的整数
     */
    private static class NumericAdapter implements WheelAdapter {
        private final int min;
        private final int max;

        NumericAdapter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public int getItemsCount() {
            // The range is inclusive: 1 to 12 gives 12 items and 1900 to 2100 gives 201.
            return max - min + 1;
        }

        @Override
        public String getItem(int index) {
            return String.valueOf(min + index);
        }

        @Override
        public int getMaximumLength() {
            // Character width of the largest number, which WheelView uses to size its width: 4 for
            // 2100.
            return String.valueOf(max).length();
        }
    }
}
