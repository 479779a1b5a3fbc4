package ru.drarelor.merchant.view.pages.statistic.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Дни месяца для сетки календаря (7 колонок, неделя с понедельника).
 * Дни соседних месяцев приглушены, сегодня выделено, будущие дни недоступны.
 */
public class GridCellAdapter extends BaseAdapter {

    public interface OnSelectedListener {
        void onSelected(Long time);
    }

    private final Activity activity;
    private final Context context;
    private final int month;
    private final List<Long> days = new ArrayList<>();
    private final long todayStart;
    private OnSelectedListener onSelectedListener;

    /**
     * @param month месяц, с 1
     */
    public GridCellAdapter(Activity activity, Context context, int month, int year) {
        this.activity = activity;
        this.context = context;
        this.month = month;

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        todayStart = today.getTimeInMillis();

        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, month - 1, 1);
        int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        // дни предыдущего месяца до понедельника
        int leading = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int count = (leading + daysInMonth + 6) / 7 * 7;

        day.add(Calendar.DAY_OF_MONTH, -leading);
        for (int i = 0; i < count; i++) {
            days.add(day.getTimeInMillis());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Long getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell;
        if (convertView == null) {
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            cell = new TextView(activity);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, padding, 0, padding);
            cell.setTextSize(18);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected((Long) v.getTag());
                    }
                }
            });
        } else {
            cell = (TextView) convertView;
        }

        long time = days.get(position);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);

        boolean isFuture = time > todayStart;
        cell.setTag(time);
        cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        cell.setEnabled(!isFuture);
        cell.setTypeface(null, time == todayStart ? Typeface.BOLD : Typeface.NORMAL);

        if (time == todayStart) {
            cell.setTextColor(Color.BLUE);
        } else if (isFuture || day.get(Calendar.MONTH) != month - 1) {
            cell.setTextColor(Color.LTGRAY);
        } else {
            cell.setTextColor(Color.BLACK);
        }
        return cell;
    }
}
