/*
 * Runs a card reader controller inside an Android service, driven by Bundles that arrive either as
 * intents through onHandleIntent or as Messages through the bound Messenger. Both paths end in
 * onHandleMessage. The controller field is the state all commands share: "start" creates it, and
 * "stop" or unbinding tears it down. A client should bind with a "MESSENGER" extra before sending
 * "start", since the listener receives outMessenger when the controller is created.
 */
package ru.allelix.emvswipe;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.StrictMode;

import com.bbpos.emvswipe.EmvSwipeController;

import ru.drarelor.merchant.common.logger.Logger;

public class CardReaderService extends IntentService {

	private String currentState;

	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}

	public String getCurrentState() {
		return currentState;
	}

	final Messenger inMessenger = new Messenger(new IncomingHandler());
	/**
	 * Set in onBind and passed to the listener in start; if start runs before such a bind, the
	 * listener gets null.
	 */
	private Messenger outMessenger;

	private EmvSwipeController emvSwipeController;

	private static final String start = "start";
	private static final String stop = "stop";
	private static final String battery_level = "battery_level";
	private static final String confirm = "confirm";

	public CardReaderService() {
		super("CardReaderService");

		// StrictMode's thread policy API exists only from Gingerbread on, so older releases skip
		// this block.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			} catch (Exception e) {
				Logger.log(e.getMessage());
			}
		}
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
			Logger.log("CardReaderService got message: ");

			Bundle bundle = msg.getData();
			if (bundle != null) {
				onHandleMessage(bundle);
			}
		}
	}

	/**
	 * Keys are checked in a fixed order, so a bundle holding both "stop" and "start" only stops.
	 * Without a controller, any command other than stop, start or device_info is dropped; for
	 * example, "pin" before "start" does nothing.
	 */
	private void onHandleMessage(Bundle bundle) {
		Logger.log(bundle.keySet().toString());
		if (bundle.containsKey(stop)) { // stop receiving
			setCurrentState(stop);
			stop();
		} else if (bundle.containsKey(start)) { // start receiving
			setCurrentState(start);
			start(bundle.getString(start));
		} else if (bundle.containsKey("device_info")) { // get device info
			getDeviceInfo();
		} else if (emvSwipeController == null) { // not started or already stopped: no reader for the rest
		} else if (bundle.containsKey("pin")) {
			emvSwipeController.sendPinEntryResult(bundle
					.getString("pin"));
		} else if (bundle.containsKey("cancel_pin")) {
			emvSwipeController.cancelPinEntry();
		} else if (bundle.containsKey("readCard")) { // check card
			read();
		} else if (bundle.containsKey("selectAppResponse")) {
			emvSwipeController
					.selectApplication(bundle
							.getInt("selectAppResponse"));

		} else if (bundle.containsKey("authEmvResponse")) {
			emvSwipeController
					.sendOnlineProcessResult(bundle
							.getString("authEmvResponse"));

		}
	}

	public void start(String sum) {
		// A repeated start while a controller exists is ignored, so the first sum stays in effect.
		if (emvSwipeController == null) {
			EmvSwipeControllerListener controllerListener = new EmvSwipeControllerListener(
					getApplicationContext(), sum, outMessenger);
			emvSwipeController = new EmvSwipeController(this,
					controllerListener);
			// The listener is built before the controller it needs, so the link is set afterward.
			controllerListener.setEmvSwipeController(emvSwipeController);

			emvSwipeController.startAudio();
			Logger.log("started");
		}
	}

	public void read() {
		emvSwipeController.checkCard();
	}

	public void getDeviceInfo() {
		Logger.log("getDeviceInfo");
		if (emvSwipeController != null) {
			emvSwipeController.getDeviceInfo();
			Logger.log("after getDeviceInfo");
		}
	}

	private void stop() {
		if (emvSwipeController != null) {
			emvSwipeController.stopAudio();
			emvSwipeController.resetEmvSwipeController();
			// Clearing the field lets a later start build a fresh controller and makes repeated
			// stops no-ops.
			emvSwipeController = null;
			Logger.log("stopped");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.log("bind CardReaderService");
		Bundle extras = intent.getExtras();
		if (extras != null) {
			outMessenger = (Messenger) extras.get("MESSENGER");
		}
		return inMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.exit(0);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log("unbind CardReaderService");
		// Unbinding tears down the reader, so a client that rebinds must send start again.
		stop();
		return super.onUnbind(intent);
	}
}
