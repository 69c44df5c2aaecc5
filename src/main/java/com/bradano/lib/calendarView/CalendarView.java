/*
 * mDate holds the selected day and mMonth the month on screen. The arrows move only mMonth, while
 * setDate and a tap on a day move both. showMonth fills all 42 cells from the first day of the
 * grid and stores each cell's time in milliseconds as its tag, so onClick can read back which day
 * was tapped. Days from neighbouring months are dimmed but still clickable, and tapping one also
 * switches the month shown.
 */
package com.bradano.lib.calendarView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Month view: a header with the month name between previous and next buttons, the week day names,
 * then six weeks of days. Tapping a day selects it and tells the listener.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

    /**
     * Opaque ARGB colour painted behind the selected day's cell.
     */
    private static final int SELECTED_COLOR = 0xFF33B5E5;

    private final Calendar mDate = Calendar.getInstance();
    private final Calendar mMonth = Calendar.getInstance();
    /**
     * 42 cells make six weeks of seven days, which is enough for any month wherever the week
     * begins.
     */
    private final TextView[] mDays = new TextView[42];
    private final TextView mTitle;
    private final Button mPrev;
    private final Button mNext;
    private OnDateChangeListener mListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        mPrev = new Button(context);
        mPrev.setText("<");
        mPrev.setOnClickListener(this);
        mNext = new Button(context);
        mNext.setText(">");
        mNext.setOnClickListener(this);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        header.addView(mPrev);
        header.addView(mTitle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(mNext);
        addView(header);

        // The first row holds the week day names, the next six the days.
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        LinearLayout row = null;
        // Starting at −7 adds a leading row of names. Java gives −7 % 7 == 0, so a row exists
        // before the first cell is added, and a new row starts at every multiple of 7 after that.
        for (int i = -7; i < mDays.length; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 8, 0, 8);
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (i < 0) {
                // getShortWeekdays is indexed 1 to 7 from Sunday. When the week starts on Sunday
                // (1), i = −7 gives (1 − 7 + 6) % 7 + 1 = 1; when it starts on Monday (2), i = −1
                // gives (2 − 1 + 6) % 7 + 1 = 1, so Sunday ends that row.
                cell.setText(dayNames[(mDate.getFirstDayOfWeek() + i + 6) % 7 + 1]);
            } else {
                cell.setOnClickListener(this);
                mDays[i] = cell;
            }
        }
        // The first fill shows the current month with today selected, since both calendars start
        // at the present time.
        showMonth();
    }

    public long getDate() {
        return mDate.getTimeInMillis();
    }

    public void setDate(long date) {
        mDate.setTimeInMillis(date);
        // The shown month jumps to the month of the new date.
        mMonth.setTimeInMillis(date);
        showMonth();
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        mListener = listener;
    }

    private void showMonth() {
        // Moving to the 1st makes the grid start from the month's first week.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mTitle.setText(new SimpleDateFormat("MMMM yyyy").format(mMonth.getTime()));
        Calendar day = (Calendar) mMonth.clone();
        // Steps back to the first day of that week. For a month starting on Wednesday (4) with
        // weeks from Sunday (1), (4 − 1 + 7) % 7 = 3 days back; with weeks from Monday (2) and a
        // Sunday start, (1 − 2 + 7) % 7 = 6.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        for (TextView cell : mDays) {
            cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            // The tag is a boxed Long, which onClick casts back.
            cell.setTag(day.getTimeInMillis());
            cell.setAlpha(day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH) ? 1f : 0.4f);
            // Comparing year and day of year ignores the time of day, which differs between the
            // grid calendar and mDate.
            boolean selected = day.get(Calendar.YEAR) == mDate.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == mDate.get(Calendar.DAY_OF_YEAR);
            cell.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPrev || v == mNext) {
            // The arrows change only the shown month and leave the selection as it is.
            mMonth.add(Calendar.MONTH, v == mPrev ? -1 : 1);
            showMonth();
            return;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis((Long) v.getTag());
        // Only the date fields are copied, so mDate keeps its own time of day.
        mDate.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The shown month follows the selection, so tapping a dimmed day from another month turns
        // to that month.
        mMonth.setTimeInMillis(mDate.getTimeInMillis());
        showMonth();
        if (mListener != null) {
            // The month is the zero-based Calendar value, so January is 0.
            mListener.onSelectedDayChange(this, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
        }
    }

    public interface OnDateChangeListener {
        void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth);
    }
}
