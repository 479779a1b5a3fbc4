/*
 * Unlocks the app with the PIN. A 4-character code is accepted when HashStore.check can decrypt
 * the stored hash with it. setUpPin is then called, and background services for settings sync,
 * fiscal data and, when enabled, registration status are started with the hash from
 * HashStore.getHash. Afterwards the screen runs the update check, returns pin_verified to an
 * external caller, goes home, or finishes. A second button opens activation. Back either sets a
 * result for an external caller or exits the app.
 */
package ru.drarelor.merchant.view.pages.secure;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.bg.bgpayment.BgFiscalDataService;
import ru.drarelor.merchant.utils.bg.ofd.OFDRegStatusService;
import ru.drarelor.merchant.utils.bg.settings.SyncSettingsService;
import ru.drarelor.merchant.utils.updateapp.CheckUpdate;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.fields.IInput;
import ru.drarelor.merchant.view.components.fields.OnCodeInputListener;

public class PinActivity extends ALocationActivity {
	IInput pin;
	
	@Override
	protected void create() {
		pin = (IInput) findViewById(R.id.pinInput);
		pin.setCodeInputListener(new OnCodeInputListener() {
			@Override
			public void onChanged(String value) {
				// Each change of the field runs enterPin, which alerts whenever the value is not 4
				// characters long.
				enterPin(value);
			}
		});

		// button1 is optional, while button2 below is used without a null check.
		Button btn = (Button) findViewById(R.id.button1);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					enterPin(pin.getValue());
				}
			});
		}
		btn = (Button) findViewById(R.id.button2);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ViewLocator.goToActivation(getActivity(), false);
			}
		});

		CheckUpdate.needUpdate(PinActivity.this.getActivity());
	}

	private boolean isCurrentCode(String value) {
		// True only for a 4-character value that decrypts the stored hash. On failure, the alert's
		// handler clears the PIN field.
		boolean result = value.length() == 4 && HashStore.check(value,
				settings.getEncryptHash());
		if (!result) {
			Alert.show(getString(R.string.attention),
					getString(R.string.current_code_wrong),
					getString(R.string.ok),
					new Handler() {
						public void handleMessage(Message msg) {
							PinActivity.this.pin.clear();
						}
					}, this);
		}
		return result;
	}
	
	
	private void enterPin(final String value) {
		if (value.length() != 4) {
			Alert.show(getString(R.string.error),
					getString(R.string.code_describe),
					getString(R.string.ok), null, this);
		} else if (isCurrentCode(value)) {
			setUpPin(value);
			enter();
		}
	}
	
	/**
	 * The services start before any branching, so they run on every successful entry whatever exit
	 * path follows.
	 */
	private void enter() {
		checkOFDRegStatus();
		syncSettings();
		loadFiscalData();
		// The update-check branch takes priority. A packageName caller gets pin_verified with the
		// original intent. The goHome extra chooses between going home and finishing.
		if (getIntent().getBooleanExtra("needInstallUpdate", false)) {
			CheckUpdate.needUpdate(getActivity());
		} else if (getIntent().hasExtra("packageName")) {
			setResult(APIResult.pin_verified.code, getIntent());
			finish();
		} else {
			if (getIntent().getBooleanExtra(Extras.goHome, false)) {
				goHome();
			} else {
				finish();
			}
		}
	}

	private void syncSettings() {
		Intent intent = new Intent(getApplicationContext(), SyncSettingsService.class);
		intent.putExtra("hash", HashStore.getHash(getActivity()));
		startService(intent);
	}

	private void loadFiscalData() {
		Intent intent = new Intent(getApplicationContext(), BgFiscalDataService.class);
		intent.putExtra("hash", HashStore.getHash(getActivity()));
		startService(intent);
	}

	private void checkOFDRegStatus() {
		// The ofd_available resource decides whether the status service starts. When it is off,
		// the stored status is only logged.
		if (getResources().getBoolean(R.bool.ofd_available)) {
			Intent intent = new Intent(getApplicationContext(), OFDRegStatusService.class);
			intent.putExtra("hash", HashStore.getHash(getActivity()));
			startService(intent);
		} else {
			Logger.log("getOFDRegStatus " + settings.getOFDRegStatus());
		}
	}

	// UI

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.enter_pin_title);
	}

	@Override
	protected int getLayout() {
		return R.layout.pin_act;
	}

	@Override
	protected AActivity getActivity() {
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A packageName caller receives the back code and the base key handling continues.
			// Otherwise the task is moved back and the app is killed.
			if (getIntent().hasExtra("packageName")) {
				setResult(APIResult.back.code);
			} else {
				moveTaskToBack(true);
				Logger.log("EXIT");
				((IApp)getApplication()).kill(null);
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
