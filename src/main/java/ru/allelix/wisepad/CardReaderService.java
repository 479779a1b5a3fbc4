/*
 * Android service that runs one BBPos WisePad reader over Bluetooth and passes commands on to it.
 * Commands arrive as Bundles, either in start intents or in messages to the bound Messenger, and
 * both routes use one dispatcher. Reader events go back through the client's Messenger, which
 * onBind takes from the MESSENGER extra. start builds the controller and its listener and opens
 * the Bluetooth link; stop, or unbinding, closes it.
 */
package ru.allelix.wisepad;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.bbpos.emvswipe.EmvSwipeController;

import ru.allelix.emvswipe.EmvSwipeControllerListener;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * Сервис ридера BBPos WisePad (Bluetooth), сообщения те же, что у EmvSwipe
 */
public class CardReaderService extends IntentService {

	/**
	 * Created along with the service, so incoming messages are handled on the looper of the thread
	 * that built the service.
	 */
	final Messenger inMessenger = new Messenger(new IncomingHandler());
	private Messenger outMessenger;

	private EmvSwipeController wisePadController;

	private static final String start = "start";
	private static final String stop = "stop";

	public CardReaderService() {
		super("WisePadCardReaderService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			onHandleMessage(bundle);
		}
	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Logger.log("WisePad CardReaderService got message: ");

			Bundle bundle = msg.getData();
			if (bundle != null) {
				onHandleMessage(bundle);
			}
		}
	}

	private void onHandleMessage(Bundle bundle) {
		Logger.log(bundle);
		// stop is checked before start, so a bundle with both keys only stops. Any command other
		// than start, stop or device_info is dropped while no reader is running.
		if (bundle.containsKey(stop)) {
			stop();
		} else if (bundle.containsKey(start)) {
			start(bundle.getString(start), bundle.getString(Extras.address));
		} else if (bundle.containsKey("device_info")) {
			if (wisePadController != null) {
				wisePadController.getDeviceInfo();
			}
		} else if (wisePadController == null) { // not started or already stopped: no reader for the rest
		} else if (bundle.containsKey("readCard")) {
			wisePadController.checkCard();
		} else if (bundle.containsKey("selectAppResponse")) {
			wisePadController.selectApplication(bundle.getInt("selectAppResponse"));
		} else if (bundle.containsKey("authEmvResponse")) {
			wisePadController.sendOnlineProcessResult(bundle.getString("authEmvResponse"));
		}
	}

	public void start(String sum, String address) {
		// A second start while a reader is running is ignored, so its sum and address are not
		// applied.
		if (wisePadController == null) {
			EmvSwipeControllerListener controllerListener = new EmvSwipeControllerListener(
					getApplicationContext(), sum, outMessenger);
			wisePadController = new EmvSwipeController(this, controllerListener);
			// The controller is wired into the listener before Bluetooth starts, because the
			// listener's callbacks call it.
			controllerListener.setEmvSwipeController(wisePadController);

			wisePadController.startBTv2(address);
			Logger.log("started " + address);
		}
	}

	private void stop() {
		if (wisePadController != null) {
			wisePadController.stopBTv2();
			// Clearing the field lets a later start build a new controller.
			wisePadController = null;
			Logger.log("stopped");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.log("bind WisePad CardReaderService");
		Bundle extras = intent.getExtras();
		if (extras != null) {
			outMessenger = (Messenger) extras.get("MESSENGER");
		}
		return inMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log("unbind WisePad CardReaderService");
		// Unbinding also shuts the reader down.
		stop();
		return super.onUnbind(intent);
	}
}
