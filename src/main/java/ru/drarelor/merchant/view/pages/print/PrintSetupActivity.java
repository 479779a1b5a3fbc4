/*
 * Guides the user through pairing a Bluetooth printer: it makes sure Bluetooth is on, shows a
 * device list, and once a printer connects it sends a test page through PrinterManager.
 * PrinterManager reports back through the OnPrinterListener callbacks, and each callback moves a
 * four-state view machine that switches which panels are visible. A watchdog timer runs while
 * waiting for a printer; if it runs out, Bluetooth is switched off and the user may retry or
 * leave. On success the printer's address is saved to settings and the page closes after an info
 * alert.
 */
package ru.drarelor.merchant.view.pages.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import ru.dallavio.lib.DeviceListBox;
import ru.dallavio.lib.PrinterManager;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.ConfirmAlert;
import ru.drarelor.merchant.view.components.notify.Notify;

public class PrintSetupActivity extends ALocationActivity implements PrinterManager.OnPrinterListener {

	private static final int REQUEST_ENABLE_BT = 1;
	private static final int REQUEST_DEVICE    = 2;

	/**
	 * Static, so it outlives the activity instance; cleared when a print reports progress and set
	 * again by done or error.
	 */
	private static boolean canBack = true;

	private PrinterManager printerManager;
	private BluetoothAdapter bluetoothAdapter;

	private CountDownTimer scheduler;

	/**
	 * Static marker that the test print succeeded; connected() prints only while it is false, and
	 * create and onResume reset it.
	 */
	private static boolean success = false;

	private enum State {
		disconnected,
		connected,
		connecting,
		printing;
	}

	private State currentState;

	/**
	 * Acts only when the state really changes; the first call, with currentState still null, is
	 * always applied. Disconnected shows the device list and print button, connected shows the
	 * printer box, connecting shows only progress, and printing (the else branch) shows the
	 * printer box with progress.
	 */
	public void setCurrentState(State state) {
		if (!state.equals(currentState)) {
			currentState = state;
			Logger.log("Change state: " + currentState);
			if (State.disconnected.equals(currentState)) {
				findViewById(R.id.disconnectedBox).setVisibility(View.VISIBLE);
				findViewById(R.id.connectedBox).setVisibility(View.GONE);
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				findViewById(R.id.btnPrint).setVisibility(View.VISIBLE);
			} else if (State.connected.equals(currentState)){
				findViewById(R.id.disconnectedBox).setVisibility(View.GONE);
				findViewById(R.id.connectedBox).setVisibility(View.VISIBLE);
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				findViewById(R.id.btnPrint).setVisibility(View.GONE);
			} else if (State.connecting.equals(currentState)) {
				findViewById(R.id.disconnectedBox).setVisibility(View.GONE);
				findViewById(R.id.connectedBox).setVisibility(View.GONE);
				findViewById(R.id.btnPrint).setVisibility(View.GONE);
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.disconnectedBox).setVisibility(View.GONE);
				findViewById(R.id.connectedBox).setVisibility(View.VISIBLE);
				findViewById(R.id.btnPrint).setVisibility(View.GONE);
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Gets the PrinterManager with this activity as listener and sends the test page; the outcome
	 * returns through the listener callbacks.
	 */
	private void print() {
		Logger.log("fuck print print");
		printerManager = PrinterManager.getInstance(this, getActivity());
		printerManager.printHello();
	}

	@Override
	protected void create() {
		success = false;
		setCurrentState(State.disconnected);
	}

	/**
	 * Resets the view to the device list, restarts the watchdog, then starts the list box with
	 * this activity as listener.
	 */
	private void waitForDevice() {
		Logger.log("waitForDevice");
		setCurrentState(State.disconnected);
		watchdogStart();
		((DeviceListBox)findViewById(R.id.disconnectedBox)).start(this);
	}

	private void enableBluetooth() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResultLog(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_ENABLE_BT:
				if (resultCode == Activity.RESULT_OK) {
					// Bluetooth is now enabled, so set up select a device.
					waitForDevice();
				} else {
					closePage();
				}
				break;
			case REQUEST_DEVICE:
				if (resultCode == Activity.RESULT_OK) {
					setCurrentState(State.connected);
				} else {
					closePage();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void closePage() {
		finish();
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.dpp250_title);
	}

	@Override
	protected int getLayout() {
		return R.layout.print_setup_act;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	public void connecting() {
		Logger.log("PrintSetupActivity - connecting");
		setCurrentState(State.connecting);
	}

	@Override
	public void connected(Drawable icon, String name) {
		Logger.log("PrintSetupActivity -  connected");
		setCurrentState(State.connected);
		((TextView)findViewById(R.id.tvPrinterName)).setText(name);
		((TextView)findViewById(R.id.tvPrinterName)).setCompoundDrawables(icon, null, null, null);

		if (!success) {
			print();
		}
	}

	@Override
	public void inProgress(String status) {
		Logger.log("PrintSetupActivity - inProgress");
		canBack = false;
		setCurrentState(State.printing);
	}

	@Override
	public void done() {
		Logger.log("PrintSetupActivity - done");
		canBack = true;
	}

	@Override
	public void error(String code) {
		Logger.log("PrintSetupActivity - error: " + code);
		ConfirmAlert.show(
				getString(R.string.error),
				getString(R.string.connect_failed),
				getString(R.string.another_attempt),
				getString(R.string.canceling),
				new Handler() {
					@Override
					public void handleMessage(final Message msg) {
						waitForDevice();
					}
				},
				new Handler() {
					@Override
					public void handleMessage(final Message msg) {
						finish();
					}
				},
				getActivity()
		);
		canBack = true;
	}

	@Override
	public void toast(String message) {
		Logger.log("PrintSetupActivity - toast: " + message);
		Notify.show(getActivity(), message);
	}

	@Override
	public void success() {
		Logger.log("PrintSetupActivity -  success");
		printerManager = PrinterManager.getInstance(this, getActivity());
		String mac = printerManager.getAddress();
		if (mac != null) {
			settings.saveDpp250(mac);
		}
		success = true;
		watchdogStop();
		((DeviceListBox)findViewById(R.id.disconnectedBox)).stop();
		((DeviceListBox)findViewById(R.id.disconnectedBox)).destroy();
		printerManager.destroy();
		Alert.show(
				getString(R.string.info),
				getString(R.string.dpp250_connected),
				getString(R.string.ok),
				new Handler() {
					@Override
					public void handleMessage(final Message msg) {
						getActivity().finish();
					}
				},
				getActivity()
		);
	}

	private synchronized void watchdogStop() {
		if (scheduler != null) {
			Logger.log("PrintSetupActivity - watchdog - stop");
			scheduler.cancel();
			scheduler = null;
		}
	}

	/**
	 * Cancels any running timer first so only one watchdog is active; it times out after 80000 ms
	 * unless success or onPause stops it, and its ticks only log.
	 */
	private synchronized void watchdogStart() {
		Logger.log("PrintSetupActivity - watchdog - start");
		if (scheduler != null) {
			scheduler.cancel();
		}
		scheduler = new CountDownTimer(80000, 55000) {

			public void onTick(long millisUntilFinished) {
				Logger.log("PrintSetupActivity - watchdog - onTick");
			}

			// Switches Bluetooth off and offers a retry; retry resets the view and asks to enable
			// Bluetooth again, and that request's result resumes waiting through onActivityResult.
			public void onFinish() {
				Logger.log("PrintSetupActivity - watchdog - onFinish");
				// Any exception here, such as the null adapter returned on a device without
				// Bluetooth, is only logged.
				try {
					Logger.log("yeeeee");
					BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					bluetoothAdapter.disable();
					ConfirmAlert.show(
						getString(R.string.error),
						getString(R.string.connect_failed),
						getString(R.string.another_attempt),
						getString(R.string.canceling),
						new Handler() {
							@Override
							public void handleMessage(final Message msg) {
								setCurrentState(State.disconnected);
								enableBluetooth();
							}
						},
						new Handler() {
							@Override
							public void handleMessage(final Message msg) {
								finish();
							}
						},
						getActivity()
					);
				} catch (Exception e) {
					Logger.log("shit...");
					Logger.log("CountDownTimer onFinish");
				}
			}
		};
		scheduler.start();
	}

	@Override
	protected void onPause() {
		watchdogStop();
		((DeviceListBox)findViewById(R.id.disconnectedBox)).stop();
		((DeviceListBox)findViewById(R.id.disconnectedBox)).destroy();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.log("PrintSetupActivity - onResume");
		super.onResume();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isEnabled()) {
				waitForDevice();
				success = false;
				// Changes nothing visible, since waitForDevice has already set the disconnected
				// state.
				setCurrentState(State.disconnected);
			} else {
				Logger.log("need to enable bluetooth...");
				enableBluetooth();
			}
		} else {
			closePage();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.log("DeviceListBox stopped");
		super.onDestroy();
	}
}
