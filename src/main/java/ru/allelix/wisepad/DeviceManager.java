/*
 * Tests a WisePad reader connection. It opens Bluetooth to the given address and waits for the
 * first event the listener passes on. A plug-in event saves the device as the WisePad in the
 * settings and reports success; any other event closes the link and reports an error.
 */
package ru.allelix.wisepad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.bbpos.emvswipe.EmvSwipeController;

import ru.allelix.emvswipe.EmvSwipeControllerListener;
import ru.drarelor.lib.print.IBluetoothDevice;
import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.R;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * Подключение ридера WisePad по Bluetooth: проверяет связь с ридером и запоминает его в настройках
 */
public class DeviceManager implements IBluetoothDevice {

	private final IBluetoothDeviceListener listener;
	private final Context context;
	private EmvSwipeController wisePadController;

	public DeviceManager(IBluetoothDeviceListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void tryConnect(final String address, final String name) {
		Logger.log("WisePad tryConnect " + address + " " + name);
		// Closes any earlier attempt, so only one controller is open at a time.
		destroy();
		Messenger messenger = new Messenger(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.getData().containsKey("device_plugged")) {
					DeviceSettings.saveDeviceSettings(context, DeviceModel.WISEPAD, address, name);
					// The link is closed on success as well, since only the check and the saved
					// settings are needed.
					destroy();
					listener.success(address);
				} else {
					destroy();
					listener.error(-1, context.getString(R.string.progress_failed_to_connect_to_device_try_again));
				}
			}
		});
		// No amount is passed, because this controller is only used to check the connection.
		wisePadController = new EmvSwipeController(context, new EmvSwipeControllerListener(context, null, messenger));
		wisePadController.startBTv2(address);
	}

	@Override
	public void destroy() {
		if (wisePadController != null) {
			wisePadController.stopBTv2();
			wisePadController = null;
		}
	}
}
