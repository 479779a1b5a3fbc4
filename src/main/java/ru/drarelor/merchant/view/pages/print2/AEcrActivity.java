/*
 * Base screen for fiscal-printer pages. It owns one printer manager, builds it from the class name
 * in settings and turns the manager's error callbacks into dialogs. create() makes the handler and
 * starts the manager. onPause stops the manager and onPostResume starts it again;
 * startPrinterManager does nothing when a manager already exists, so these calls can overlap.
 * Setup failures are posted through the handler rather than reported inline, so error() runs after
 * the current lifecycle step returns. Subclasses supply printCanceled and use the manager through
 * the protected bluetoothDevice field.
 */
package ru.drarelor.merchant.view.pages.print2;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.IPrinterManager;
import ru.drarelor.lib.print.PrinterManagerFabric;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.EnableStatus;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.ConfirmAlert;

public abstract class AEcrActivity extends AAsyncActivity implements IBluetoothDeviceListener {
    /**
     * Created in create() and used to post startup errors, so it must exist before
     * startPrinterManager runs.
     */
    private Handler handler;
    /**
     * Null when stopped, when the printer is disabled or not configured, or when the factory
     * returned nothing, so subclasses must check it before use.
     */
    protected IPrinterManager bluetoothDevice = null;
    /**
     * The one tracked dialog; error and configurePrinter skip showing a new one while it is still
     * visible, so repeated errors do not stack.
     */
    private Dialog dialog = null;
    private boolean isEcrEnabled = false;

    /**
     * Only adapter-state and connection-state actions get extra logging; the other registered
     * actions, device found and discovery finished, are logged by the first line and otherwise
     * ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log("DeviceListBox - received " + action);

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Bluetooth state changed
                Logger.log("from " + intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -999) + " to " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -999));
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // Bluetooth connection state changed
                Logger.log("from " + intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -999) + " to " + intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -999));
            }
        }
    };

    @Override
    protected void create() {
        Logger.log(getActivity().getClass().getName() + " - create");
        // Must come before startPrinterManager, which posts its errors through this handler.
        handler = new Handler();
        startPrinterManager();
    }

    @Override
    public void inProgress(String msg) {
        Logger.log("AEcrActivity inProgress " + msg);
    }

    protected void configurePrinter(String message) {
        // When fiscalization is required, the fixed config-needed text replaces the passed
        // message. Confirm opens the ECR configuration screen with this activity's intent, and
        // cancel hands control to printCanceled.
        if (dialog == null || !dialog.isShowing())
            dialog = ConfirmAlert.show(getString(R.string.attention), def.fiscalizationRequired == EnableStatus.Enabled ? getString(R.string.need_config_fr) : message,
                    getString(R.string.turn), getString(R.string.cancel), new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            ViewLocator.goToConfigECR(getActivity(), getActivity().getIntent());
                            Logger.log("printer configured -- gonna run something...");
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            printCanceled();
                        }
                    }, getActivity());
    }

    @Override
    public void error(int code, String msg) {
        Logger.log("AEcrActivity - error: " + code + " " + msg);
        // The manager is released on any error, so the next onPostResume builds a fresh one.
        stopPrinterManager();

        if (dialog == null || !dialog.isShowing()) {
            // -99996 is the code startPrinterManager uses when no manager can be built from
            // settings. It leads to the configure prompt instead of the plain alert that sends the
            // user home.
            if (code == -99996) {
                configurePrinter(msg);
            } else {
                dialog = Alert.show(getString(R.string.error), msg, getString(R.string.return_msg), new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        goHome();
                    }
                }, getActivity());
            }
        }
    }

    protected abstract void printCanceled();

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The search key is consumed so it has no effect on these screens.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same receiver is registered once per filter; the single unregisterReceiver in onStop
        // removes all three registrations.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(getActivity().getClass().getName() + " - onPause");
        // Releasing the printer here pairs with onPostResume, which recreates it when the screen
        // comes back.
        stopPrinterManager();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.log(getActivity().getClass().getName() + " - onPostResume");
        startPrinterManager();
    }

    @Override
    public void successResult(ResponseBase responseBase) {
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public ResponseBase sendToService(Object... objects) {
        return null;
    }

    protected void startPrinterManager() {
        // Only builds a manager when none exists, so the call from create and the later
        // onPostResume call do not produce two managers.
        if (bluetoothDevice == null) {
            // Read on every start, so a changed setting takes effect on the next resume.
            isEcrEnabled = DefaultValue.isEcrEnabled(getApplicationContext());
            if (!isEcrEnabled) {
                // Posted rather than called directly, so the error dialog appears after create or
                // onPostResume has finished.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        error(-99998, "Работа с принтером в приложении невозможна");
                    }
                });
            } else {
                String pmClass = settings.getPrinterManagerClass();

                if (pmClass == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            error(-99996, "Необходимо настроить принтер");
                        }
                    });
                } else {
                    // The factory gets this activity as its listener, so success, error and
                    // inProgress callbacks arrive here or in a subclass.
                    bluetoothDevice = PrinterManagerFabric.createPrinterManager(pmClass, this, getApplicationContext());
                    if (bluetoothDevice == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                error(-99996, "Необходимо настроить принтер");
                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Synchronized so two stop calls cannot both call destroy on the same manager. The field is
     * cleared after destroy so a later start builds a new manager.
     */
    protected synchronized void stopPrinterManager()
    {
        if (bluetoothDevice != null) {
            bluetoothDevice.destroy();
            bluetoothDevice = null;
        }
    }

}
