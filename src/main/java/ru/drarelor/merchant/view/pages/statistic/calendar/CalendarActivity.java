/*
 * Lets the user pick a date from a month grid and returns it to the caller. create shows the
 * current month and attaches a GridCellAdapter to the grid. The arrow buttons and left/right
 * swipes change the month and year fields, then rebuild the adapter through
 * setGridCellAdapterToDate. Picking a cell, or button1 for the current moment, puts the time in
 * Extras.time on the launching intent and finishes with result code 1. Every touch passes through
 * GestureFilter before normal dispatch.
 */
package ru.drarelor.merchant.view.pages.statistic.calendar;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.gesture.GestureFilter;

public class CalendarActivity extends ALocationActivity implements View.OnClickListener, GestureFilter.GestureListener{

    private Calendar calendar;
    private TextView currentMonth;
    private ImageView nextMonth;
    private ImageView prevMonth;
    private GridView calendarView;
    private GridCellAdapter adapter;

    private GestureFilter detector;

    // Displayed month, 1-based
    private int month;
    // Displayed year
    private int year;

    @Override
    protected void create() {
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // button1 returns the current moment in milliseconds instead of a grid selection.
                getIntent().putExtra(Extras.time, System.currentTimeMillis());
                // Result code 1 marks a chosen date; reusing getIntent carries the Extras.time
                // value back to the caller.
                setResult(1, getIntent());
                finish();
            }
        });
        // Initialize calendar
        calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH is zero-based, so one is added; a MONTH value of 2 becomes month 3.
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);

        // Initialise button image to the left arrow
        prevMonth = (ImageView) findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);

        currentMonth = (TextView) findViewById(R.id.currentMonth);

        // getMonthAsString takes a zero-based index, so the 1-based month is shifted back by one.
        currentMonth.setText(getMonthAsString(month - 1) + " " + year);

        // Initialise button image to the right arrow
        nextMonth = (ImageView) findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);

        // The filter reports swipes and double taps back to this activity through GestureListener.
        detector = new GestureFilter(this, this);

        // Initialize the calendar grid
        calendarView = (GridView) findViewById(R.id.calendar);

        // Initialize the GridCellAdapter
        adapter = new GridCellAdapter(this, getApplicationContext(), month, year);
        // A selected cell's time is returned through the same result path as button1.
        adapter.setOnSelectedListener(new GridCellAdapter.OnSelectedListener() {

            @Override
            public void onSelected(Long time) {
                getIntent().putExtra(Extras.time, time);
                setResult(1, getIntent());
                finish();
            }
        });

        // Set the Adapter to GridView
        calendarView.setAdapter(adapter);
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.choose_date);
    }

    @Override
    protected int getLayout() {
        return R.layout.calendar_act;
    }

    @Override
    protected AActivity getActivity() {
        return this;
    }

    /**
     * The detector sees every touch first, but the event is still dispatched normally, so taps on
     * cells and buttons keep working.
     */
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Pass the event to the gesture detector
        this.detector.onTouchEvent(me);
        return super.dispatchTouchEvent(me);
    }

    @Override
    public void onSwipe(int direction) {
        // A left swipe slides the next month in from the right, and a right swipe does the
        // reverse; both reuse onClick so the month arithmetic lives in one place.
        switch (direction) {
            case GestureFilter.SWIPE_LEFT:
                calendarView.setAnimation(inFromRightAnimation());
                onClick(nextMonth);
                break;
            case GestureFilter.SWIPE_RIGHT:
                calendarView.setAnimation(inFromLeftAnimation());
                onClick(prevMonth);
                break;
        }
    }

    @Override
    public void onDoubleTap() {
    }

    /**
     * Expects a zero-based month index into Tools.months; an index outside that array throws.
     */
    private String getMonthAsString(int month) {
        return getString(Tools.months[month]);
    }

    /**
     * A new adapter replaces the old one instead of updating it, so the selection listener must be
     * attached again each time.
     */
    private void setGridCellAdapterToDate(int month, int year) {
        adapter = new GridCellAdapter(this, getApplicationContext(), month, year);
        adapter.setOnSelectedListener(new GridCellAdapter.OnSelectedListener() {

            @Override
            public void onSelected(Long time) {
                getIntent().putExtra(Extras.time, time);
                setResult(1, getIntent());
                finish();
            }
        });
        // Keeps the calendar field on the displayed month and year, carrying over its day of
        // month.
        calendar.set(year, month - 1, calendar.get(Calendar.DAY_OF_MONTH));
        currentMonth.setText(getMonthAsString(month - 1) + " " + year);
        calendarView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == prevMonth) {
            // January wraps to December of the previous year: month 1 in year Y becomes month 12
            // in year Y-1.
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            setGridCellAdapterToDate(month, year);
        }
        if (v == nextMonth) {
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.setTime(new Date(System.currentTimeMillis()));
            // December wraps to January of the next year: month 12 in year Y becomes month 1 in
            // year Y+1.
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month++;
            }
            Logger.log("Setting Next Month in GridCellAdapter: " + "Month: " + month + " Year: " + year);
            setGridCellAdapterToDate(month, year);
        }
    }

    /**
     * Slides the grid in from 1.2 parent widths to the right over 50 ms, with acceleration.
     */
    private Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(50);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;

    }

    /**
     * Mirror of inFromRightAnimation, starting 1.2 parent widths to the left.
     */
    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.2f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(50);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    @Override
    public void onDestroy() {
        Logger.log("Destroying View ...");
        super.onDestroy();
    }

}
