/*
 * Lets the user pick a date on three wheels (day, month, year), with up/down buttons that step
 * each wheel. The year wheel spans 2012 to ten years past the current year, and its index 0 is
 * 2012. The years list mirrors the same range. Any change to the month or year, by wheel or by
 * button, runs updateDays. That method rebuilds the day wheel for the chosen month and clamps the
 * selected day. OK returns the date in milliseconds as Extras.time with result 1; Cancel and Back
 * return result 0.
 */
package ru.drarelor.merchant.view.pages.statistic.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.AActivity;

public class CalendarDialog extends AActivity {
    /**
     * Selectable years, index-aligned with the year wheel items; filled once in create and read by
     * the OK handler.
     */
    private ArrayList<Integer> years = new ArrayList<>();

    @Override
    protected void create() {
        Calendar calendar = Calendar.getInstance();

        final WheelView month = (WheelView) findViewById(R.id.month);
        final WheelView year = (WheelView) findViewById(R.id.year);
        final WheelView day = (WheelView) findViewById(R.id.day);

        // One listener serves both the month and year wheels, because a change to either can alter
        // the number of days.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
                updateDays(year, month, day);
            }
        };


        // month
        int curMonth = calendar.get(Calendar.MONTH);
        // The current month index is passed so that month is highlighted.
        month.setViewAdapter(new DateArrayAdapter(this, SystemTools.monthNameShort(getActivity()), curMonth));
        month.setCurrentItem(curMonth);
        month.addChangingListener(listener);

        // year
        int curYear = calendar.get(Calendar.YEAR);
        // For current year C the list holds C + 10 - 2012 + 1 entries, and C sits at index C -
        // 2012.
        for (int i = 2012; i <= curYear + 10; i++) {
            years.add(i);
        }
        // The last argument is the index of the item to highlight, here the current year.
        year.setViewAdapter(new DateNumericAdapter(this, 2012, curYear + 10, curYear - 2012));
        year.setCurrentItem(curYear - 2012);
        year.addChangingListener(listener);

        // day
        updateDays(year, month, day);
        // Day items are zero-based, so day of month d is item d - 1.
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);


        findViewById(R.id.btnDUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // "Up" steps to the previous item and "Down" to the next.
                day.setCurrentItem(day.getCurrentItem() - 1, true);
            }
        });

        findViewById(R.id.btnDDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                day.setCurrentItem(day.getCurrentItem() + 1, true);
            }
        });

        findViewById(R.id.btnMUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button handlers call updateDays directly after moving the month or year
                // wheel.
                month.setCurrentItem(month.getCurrentItem() - 1, true);
                updateDays(year, month, day);
            }
        });

        findViewById(R.id.btnMDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                month.setCurrentItem(month.getCurrentItem() + 1, true);
                updateDays(year, month, day);
            }
        });

        findViewById(R.id.btnYUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                year.setCurrentItem(year.getCurrentItem() - 1, true);
                updateDays(year, month, day);
            }
        });

        findViewById(R.id.btnYDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                year.setCurrentItem(year.getCurrentItem() + 1, true);
                updateDays(year, month, day);
            }
        });


        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only the date fields are overwritten, so the time of day stays that of the
                // moment OK is pressed.
                Calendar currentDate = Calendar.getInstance();
                currentDate.set(Calendar.DAY_OF_MONTH, day.getCurrentItem() + 1);
                currentDate.set(Calendar.MONTH, month.getCurrentItem());
                // If the wheel index falls outside the years list, the year is left as the current
                // year.
                if (year.getCurrentItem() < years.size()) {
                    currentDate.set(Calendar.YEAR, years.get(year.getCurrentItem()));
                }
                getIntent().putExtra(Extras.time, currentDate.getTimeInMillis());
                setResult(1, getIntent());
                finish();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Cancel returns result 0 with no extras.
                setResult(0);
                finish();
            }
        });
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.choosing_date);
    }

    @Override
    protected int getLayout() {
        return R.layout.calendar_dialog;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    /**
     * Builds the day wheel for the selected year and month. The day is set to 1 before the month
     * changes so a lenient Calendar cannot roll over; today being the 31st and the month being set
     * to a 30-day month would otherwise move into the next month. maxDays is then 28 to 31; a
     * February in a leap year gives 29. The highlight index is today's day of month minus one,
     * whatever month is shown. The selection is clamped so day 31 in a 30-day month becomes day
     * 30, item 29.
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Year wheel items start at 2012
        calendar.set(Calendar.YEAR, 2012 + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            // Back reports result 0 first, then lets default handling close the activity.
            case KeyEvent.KEYCODE_BACK:
                setResult(0);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter for numeric wheels. Highlights the current value.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItemIndex;
        // Index of item to be highlighted
        int currentValueIndex;

        /**
         * current is the index of the item to highlight, not a value; for years it is curYear -
         * 2012.
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValueIndex = current;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // currentItemIndex holds the index last passed to getItem, so the highlight applies
            // when the view is configured inside that super call.
            if (currentItemIndex == currentValueIndex) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The index is recorded before delegating, so configureTextView can compare it to the
            // highlighted index.
            currentItemIndex = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Adapter for string based wheel. Highlights the current value.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItemIndex;
        // Index of item to be highlighted
        int currentValueIndex;

        /**
         * current is the index of the array item to highlight.
         */
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValueIndex = current;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Highlights only the item whose index was recorded by getItem just before
            // configuration.
            if (currentItemIndex == currentValueIndex) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The index is recorded before super.getItem so the highlight check sees the right
            // item.
            currentItemIndex = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
