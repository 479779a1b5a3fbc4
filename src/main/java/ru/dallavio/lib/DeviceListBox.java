/*
 * Printer selection list: it plugs PrinterManager into the base Bluetooth device list as the
 * connect and destroy actions, and passes list events on to a PrinterManager listener.
 */
package ru.dallavio.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.io.IOException;

import ru.drarelor.lib.print.IBluetoothDevice;

/**
 * Выбор принтера DPP-250: общий список Bluetooth-устройств, соединение через PrinterManager
 */
public class DeviceListBox extends ru.drarelor.lib.print.view.DeviceListBox {

    public DeviceListBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(final PrinterManager.OnPrinterListener listener) {
        // The view must sit in an Activity, because PrinterManager needs one to get its
        // application context.
        final Activity activity = (Activity) getContext();

        start(new IBluetoothDevice() {
            @Override
            public void tryConnect(String address, String name) throws IOException {
                // Each call binds the shared PrinterManager to this listener again before
                // connecting.
                PrinterManager.getInstance(listener, activity).tryConnect(address);
            }

            @Override
            public void destroy() {
                PrinterManager.getInstance(listener, activity).destroy();
            }
        }, new OnDeviceListListener() {
            @Override
            public void inProgress(String s) {
                listener.inProgress(s);
            }

            @Override
            public void info(String s, Handler handler) {
                listener.toast(s);
                // Shows the text as a toast and signals the handler right away, so the list
                // continues without waiting for the user.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void success(String address) {
                listener.success();
            }
        });
    }
}
