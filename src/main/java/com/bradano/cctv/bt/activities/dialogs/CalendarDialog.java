/*
 * Shows a date picker in a dialog that opens on the date given to the constructor and keeps the
 * confirmed date for the caller. The constructor copies the given time; onCreate wires the view
 * and buttons, records the view's starting date in mSavedCalendar, and only then moves the view to
 * the given date. Validate overwrites mSavedCalendar with the view's date and dismisses, while
 * cancel leaves it untouched, so callers read the outcome through getSavedDate once the dialog has
 * closed.
 */
package com.bradano.cctv.bt.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bradano.cctv.R;
import com.bradano.lib.calendarView.CalendarView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarDialog extends Dialog implements View.OnClickListener, CalendarView.OnDateChangeListener
{

    /* Members */
    private CalendarView mCalendar;
    private Button mCancel;
    private Button mValidate;
    /**
     * Separate GregorianCalendar holding the opening date, so later changes to the caller's
     * Calendar do not move the picker.
     */
    private Calendar mCurrentDate;
    private Calendar mSavedCalendar;

    /**
     * Constructor
     *
     * @param context - Context that will contain the calendar dialog
     * @param date - Current date
     */
    public CalendarDialog(Context context, Calendar date)
    {

        super(context);

        /* Init members */
        mCurrentDate = new GregorianCalendar();

        // Only the millis are copied, so date must be non-null.
        mCurrentDate.setTimeInMillis(date.getTimeInMillis());

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar);
        setTitle(R.string.RecordsPickerDateTitle);

        mCalendar = (CalendarView)findViewById(R.id.calen);
        mCancel = (Button)findViewById(R.id.cancel);
        mValidate = (Button)findViewById(R.id.validate);

        mCancel.setOnClickListener(this);
        mValidate.setOnClickListener(this);

        mSavedCalendar = new GregorianCalendar();
        // Read before setDate below, so after a cancel this still holds the view's own starting
        // date, not the constructor's date.
        mSavedCalendar.setTimeInMillis(mCalendar.getDate());

        mCalendar.setDate(mCurrentDate.getTimeInMillis());
        mCalendar.setOnDateChangeListener(this);

    }

    @Override
    public void onClick(View v)
    {

        int viewId = v.getId();

        if(mCancel != null && viewId == mCancel.getId())
        {

            cancel();

        }
        else if(mValidate != null && viewId == mValidate.getId())
        {

            // Reuses the same Calendar object, so a reference taken earlier through getSavedDate
            // also sees the new date.
            mSavedCalendar.setTimeInMillis(mCalendar.getDate());

            dismiss();

        }

    }

    public Calendar getSavedDate()
    {

        // Returns the field itself, not a copy; it is null until onCreate has run.
        return mSavedCalendar;

    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth)
    {
    }

}
