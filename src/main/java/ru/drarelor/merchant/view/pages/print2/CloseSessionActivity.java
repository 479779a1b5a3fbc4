/*
 * Screen that closes the fiscal printer's shift. After the base class starts the printer manager,
 * create asks it to close the session, and progress text from the manager is shown in the
 * closeInfoText view. On success it shows a confirmation alert; once that alert is dismissed, the
 * screen finishes with the success result code. Failures go through the base class error dialogs.
 */
package ru.drarelor.merchant.view.pages.print2;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public class CloseSessionActivity extends AEcrActivity implements IBluetoothDeviceListener {
    @Override
    protected void create() {
        super.create();
        // the printer manager is null when the printer is disabled or not configured; the error is reported asynchronously
        if (bluetoothDevice != null) {
            bluetoothDevice.closeSession();
        }
    }

    @Override
    protected void printCanceled() {}

    @Override
    public void success(String s) {
        Logger.log("CloseSessionActivity === success");
        info("Смена закрыта");

        Alert.show(getString(R.string.attention), getString(R.string.session_closed),
                getString(R.string.ok), new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                            // The caller gets the success code together with the intent this
                            // screen was started with.
                            setResult(APIResult.success.code,  getIntent());
                            getActivity().finish();
                    }
                }, getActivity());

        Logger.log("CloseSessionActivity success: " + s);
    }

    @Override
    public void inProgress(String s) {
        Logger.log("CloseSessionActivity inProgress " + s);
        info(s);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void successResult(ResponseBase responseBase) {}

    @Override
    public void dismissProgress() {

    }

    @Override
    public ResponseBase sendToService(Object... objects) {
        return null;
    }

    private void info(String text) {
        // The view is looked up by name at run time. A layout without closeInfoText simply skips
        // the text update instead of failing.
        int id = getActivity().getResources().getIdentifier("closeInfoText", "id", getActivity().getPackageName());
        if (id > 0 && findViewById(id) != null) {
            TextView textView = (TextView) findViewById(id);
            textView.setText(text);
        }
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.close_session_on_fr);
    }

    @Override
    protected int getLayout() {
        return R.layout.close_session;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
