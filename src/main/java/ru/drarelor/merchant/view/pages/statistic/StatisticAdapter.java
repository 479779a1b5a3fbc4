/*
 * List adapter for payment rows, showing time, description and amount with the currency string.
 * Alert payments use their own row layout, reported as a separate view type so recycled rows
 * match. Emergency payments get a highlight background, which is reset for all other rows.
 */
package ru.drarelor.merchant.view.pages.statistic;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.statistic.Payment;
import ru.drarelor.merchant.common.utils.SystemTools;

public class StatisticAdapter extends ArrayAdapter<Payment> implements IStatisticAdapter {
    private final LayoutInflater inflater;

    public StatisticAdapter(Context context) {
        // The built-in two-line layout is passed to super but never used, because getView inflates
        // its own rows.
        super(context, android.R.layout.simple_list_item_2);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void setData(List<Payment> data) {
        // Replaces the whole list; null leaves it empty.
        clear();
        if (data != null) {
            for (Payment appEntry : data) {
                add(appEntry);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts: type 1 for alert payments and type 0 for the rest, so ListView only
        // reuses a convertView of the matching layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).alert ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            if (getItem(position).alert) {
                view = inflater.inflate(R.layout.payment_alert_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.payment_item, parent, false);
            }
        } else {
            view = convertView;
        }

        ((TextView) view.findViewById(R.id.textViewTime)).setText(SystemTools.formatTime(getItem(position).dateTime));
        ((TextView) view.findViewById(R.id.textViewDescription)).setText(getItem(position).description);
        ((TextView) view.findViewById(R.id.textViewAmount)).setText(SystemTools.doubleFormat(getItem(position).amount) + " "
                + getContext().getString(R.string.r));

        // The background is set for both branches because a recycled row may still carry the
        // highlight.
        if (getItem(position).isEmergency) {
            view.setBackgroundColor(Color.parseColor("#ffafaf"));
        } else {
            view.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        }

        return view;
    }
}
