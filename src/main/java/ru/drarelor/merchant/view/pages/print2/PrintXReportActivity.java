/*
 * Prints an X report as soon as the screen is created, shows the printer's progress messages in a
 * text view found by name, and on success shows an alert whose OK closes the screen.
 */
package ru.drarelor.merchant.view.pages.print2;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public class PrintXReportActivity extends AEcrActivity implements IBluetoothDeviceListener {


    @Override
    protected void create() {
        super.create();
        // Printing starts right after the base setup in super.create(), with no delay or user
        // action.
        this.bluetoothDevice.printXReport();
    }


    @Override
    protected String getTopBarTitle() {
        return getString(R.string.print_x_report);
    }

    @Override
    protected int getLayout() {
        return R.layout.close_session;
    }


    @Override
    public void success(String msg) {
        Logger.log("PrintXReportActivity === success");
        info("Отчет напечатан");
        Alert.show(getString(R.string.attention), getString(R.string.report_printed), getString(R.string.ok), new Handler() {

            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        }, getActivity());
        Logger.log("PrintXReportActivity success: " + msg);
    }

    @Override
    public void inProgress(String msg) {
        Logger.log("CloseSessionActivity inProgress " + msg);
        info(msg);
    }

    @Override
    protected void printCanceled() {

    }


    /**
     * The text view is looked up by name; an id of 0 or a missing view skips the update.
     */
    private void info(String msg) {
        int id = getActivity().getResources().getIdentifier("closeInfoText", "id", getActivity().getPackageName());
        if (id > 0 && findViewById(id) != null) {
            TextView txt = (TextView) findViewById(id);
            txt.setText(msg);
        }
    }
}
