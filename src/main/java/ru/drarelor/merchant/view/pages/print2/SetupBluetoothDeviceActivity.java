/*
 * Connects a printer or card device over Bluetooth. The device model either comes from the intent
 * or is picked with one of two buttons. connect2Device() stores the model in the intent, swaps the
 * selection panel for the connection panel, creates the matching manager through
 * PrinterManagerFabric and hands it to the DeviceListBox, which reports back through success(),
 * info() and inProgress(). Success shows a model-specific alert whose OK closes the screen. The
 * box is destroyed on stop.
 */
package ru.drarelor.merchant.view.pages.print2;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import ru.drarelor.lib.print.IBluetoothDevice;
import ru.drarelor.lib.print.PrinterManagerFabric;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.lib.print.view.DeviceListBox;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public class SetupBluetoothDeviceActivity extends ALocationActivity implements DeviceListBox.OnDeviceListListener {


    /**
     * The two panels are never shown together: sortList is visible while choosing a model, and
     * disconnectedBox is visible once a model is chosen.
     */
    private LinearLayout disconnectedBox;
    private LinearLayout sortList;


    private void connect2Device(DeviceModel deviceModel) {
        Logger.log("connect2Device " + deviceModel);
        // Storing the model in this activity's intent lets success() and getTopBarTitle() read it
        // later.
        getIntent().putExtra(Extras.deviceModel, deviceModel);
        sortList.setVisibility(View.GONE);
        disconnectedBox.setVisibility(View.VISIBLE);


        IBluetoothDevice device = null;
        // One model is created with createDeviceManager and all others with createPrinterManager;
        // both look up the implementing class for the model in DeviceSettings.
        if (deviceModel.equals(DeviceModel.WISEPAD)) {
            device = PrinterManagerFabric.createDeviceManager(
                    DeviceSettings.getPrinterManagerClassById(deviceModel),
                    getBox(),
                    getActivity()
            );
        } else {
            device = PrinterManagerFabric.createPrinterManager(
                    DeviceSettings.getPrinterManagerClassById(deviceModel),
                    getBox(),
                    getActivity()
            );
        }
        Logger.log("bluetoothDevice " + device);

        // The box runs the connection and reports results to this activity as its listener.
        getBox().start(device, this);
    }

    @Override
    protected void create() {

        Logger.log("SetupBluetoothDeviceActivity - create");
        disconnectedBox = (LinearLayout) findViewById(R.id.disconnectedBox);
        sortList = (LinearLayout) findViewById(R.id.sortList);

        // A model passed in the intent skips the selection screen and connects at once.
        if (getActivity().getIntent().hasExtra(Extras.deviceModel)) {
            DeviceModel deviceModel = (DeviceModel) getActivity().getIntent().getSerializableExtra(Extras.deviceModel);
            connect2Device(deviceModel);
        } else {

            sortList.setVisibility(View.VISIBLE);
            disconnectedBox.setVisibility(View.GONE);

            // Each of the two buttons connects a fixed model.
            findViewById(R.id.btnAtol).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    connect2Device(DeviceModel.ATOL);
                }
            });
            findViewById(R.id.btnShtrih).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    connect2Device(DeviceModel.SHTRIH);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        // The device box is destroyed whenever the screen stops, not only when it finishes.
        getBox().destroy();
        super.onStop();
    }

    @Override
    public void success(String msg) {
        Logger.log("SetupBluetoothDeviceActivity - success " + msg);
        // The model is read back from the intent, where connect2Device() put it before the
        // connection started.
        DeviceModel deviceModel = (DeviceModel) getIntent().getSerializableExtra(Extras.deviceModel);
        Alert.show(getString(R.string.attention), getString(deviceModel.getSuccessMessageResId()), getString(R.string.ok), new Handler() {

            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        }, getActivity());
    }

    @Override
    public void info(String msg, final Handler handler) {
        Alert.show(getString(R.string.attention), msg, getString(R.string.ok), handler, getActivity());
    }

    @Override
    public void inProgress(String msg) {
        Logger.log("SetupBluetoothDeviceActivity - inProgress " + msg);
    }

    /**
     * The box is looked up again on every call instead of being kept in a field.
     */
    DeviceListBox getBox() {
        return (DeviceListBox) findViewById(R.id.deviceListBox);
    }

    @Override
    protected String getTopBarTitle() {
        DeviceModel deviceModel = (DeviceModel) getIntent().getSerializableExtra(Extras.deviceModel);
        // Before any model is chosen the title is generic; afterwards it is the model's own title
        // resource.
        return deviceModel == null ? getString(R.string.connect_ecr_short) : getString(deviceModel.getTitleActivityResId());
    }


    @Override
    protected int getLayout() {
        return R.layout.setup_bloetooth_device_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        switch (keyCode) {
            // The search key is consumed; every other key gets the default handling.
            case KeyEvent.KEYCODE_SEARCH:
                res = true;
                break;
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }
}
