/*
 * List adapter for shifts. Each row shows the shift number as its title, and the start and end
 * times on two description lines. A tap on the row's button passes that shift's end time to the
 * callback given at construction. setData replaces all items at once.
 */
package ru.drarelor.merchant.view.pages.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.report.Shift;
import ru.drarelor.merchant.common.utils.SystemTools;

public class ShiftReportAdapter extends ArrayAdapter<Shift> {

    private final LayoutInflater inflater;
    private final OnClickItemShiftReport clickItemShiftReport;

    public ShiftReportAdapter(Context aContext, OnClickItemShiftReport clickItemShiftReport) {
        // The two-line layout passed to super only matters to the default getView, which is
        // overridden below to inflate its own row layout.
        super(aContext, android.R.layout.simple_list_item_2);
        inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickItemShiftReport = clickItemShiftReport;
    }

    public void setData(List<Shift> data) {
        // Clearing first means a null list leaves the adapter empty instead of keeping the
        // previous rows.
        clear();
        if (data != null) {
            for (Shift appEntry : data) {
                add(appEntry);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        // A recycled row is reused as is; only an absent one is inflated, without attaching it to
        // the parent because the list does that.
        if (convertView == null) {
            view = inflater.inflate(R.layout.text_button_item, parent, false);
        } else {
            view = convertView;
        }
        ((TextView) view.findViewById(R.id.textViewTitle)).setText("#" + getItem(position).shiftNumber);
        ((TextView) view.findViewById(R.id.textViewDescription)).setText(SystemTools.formatDate(getContext(), getItem(position).startDateTime.getTime()) + "\n" + SystemTools.formatDate(getContext(), getItem(position).endDateTime.getTime()));
        // A new listener is set on every bind, so a recycled row's button reports the position it
        // now shows, not the one it was first inflated for. A null callback makes the tap do
        // nothing.
        view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickItemShiftReport != null) {
                    clickItemShiftReport.onClick(getItem(position).endDateTime);
                }
            }
        });
        return view;
    }
}
