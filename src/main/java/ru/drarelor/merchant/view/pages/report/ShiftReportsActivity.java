/*
 * Screen listing past shifts fetched from the report service. Creating it starts the asynchronous
 * request at once. Its overrides supply a wait dialog, the background request and the handling of
 * the result. On success it shows either the shift list or an empty-state view. Tapping a shift's
 * button opens the print screen for that shift's end time when the printer is configured, and
 * otherwise shows an alert.
 */
package ru.drarelor.merchant.view.pages.report;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Date;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.report.ShiftReportsResponse;
import ru.drarelor.merchant.business.services.ReportService;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class ShiftReportsActivity extends AAsyncActivity {
    @Override
    protected void create() {
        execute();
    }

    @Override
    public void showProgress() {
        WaitAlert.show(null, getString(R.string.please_wait), getActivity());
    }

    @Override
    public void dismissProgress() {
        WaitAlert.hide();
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        // The request uses the device id from settings and the hash stored for this activity.
        // successResult casts the response to ShiftReportsResponse, so this call must return that
        // type.
        return new ReportService(getApplicationContext()).
                getZReport(settings.getDeviceId(), HashStore.getHash(getActivity()));
    }

    @Override
    public void successResult(ResponseBase result) {
        ShiftReportsResponse response = (ShiftReportsResponse) result;
        ListView listView = (ListView) findViewById(R.id.listView);
        // A null or empty shift list hides the list and shows the empty-state view instead.
        if (response.shifts == null || response.shifts.size() == 0) {
            listView.setVisibility(View.GONE);
            findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.emptyList).setVisibility(View.GONE);
            ListAdapter adapter = listView.getAdapter();
            // The adapter is created once, with the click handler. Later results reuse it and only
            // swap its data through setData.
            if (adapter == null) {
                adapter = new ShiftReportAdapter(getApplicationContext(), new OnClickItemShiftReport() {
                    @Override
                    public void onClick(Date date) {
                        // The printer setting is checked on each tap, not when the list is built.
                        if (settings.isDpp250Configured()) {
                            ViewLocator.goToPrintZReport(getActivity(), date);
                        } else {
                            Alert.show(getString(R.string.attention), getString(R.string.connect_printer_for_print_report), getString(R.string.ok), null, getActivity());
                        }
                    }
                });
                ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
            }
            ((ShiftReportAdapter) adapter).setData(response.shifts);
        }
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.history_shift);
    }

    @Override
    protected int getLayout() {
        return R.layout.list_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }


}
