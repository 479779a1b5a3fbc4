/*
 * Sets the first PIN after activation. The user picks a 4-character code, the Hash setting is
 * encrypted with it through HashStore.newHash, and setUpPin is called. Background services for
 * settings, fiscal data and, when enabled, registration status are then started with the hash from
 * HashStore.getHash. The screen returns success_activation to an external caller or goes home.
 * Back only shows a reminder alert, and the search key is swallowed.
 */
package ru.drarelor.merchant.view.pages.secure;

import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgpayment.BgFiscalDataService;
import ru.drarelor.merchant.utils.bg.ofd.OFDRegStatusService;
import ru.drarelor.merchant.utils.bg.settings.SyncSettingsService;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.fields.IInput;

public class SetupPinActivity extends ALocationActivity {
	IInput codeEdit;

	@Override
	protected void create() {
		TextView textView =  (TextView) findViewById(R.id.textView3);
		textView.setText(Html.fromHtml(getString(R.string.lbl_choice_pin)));
		codeEdit = (IInput) findViewById(R.id.pinInput);
		findViewById(R.id.btnTurn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The code must be exactly 4 characters. Otherwise the alert is shown and focus
				// returns to the field.
				if (codeEdit.getValue().length() != 4) {
					Alert.show(getString(R.string.attention),
							getString(R.string.code_describe),
							getString(R.string.ok), null, SetupPinActivity.this);
					codeEdit.focus();
				} else {
					try {
						// The Hash value read from settings is encrypted with the code and written
						// back by newHash. Any exception shows cannot_setup_code and the screen
						// stays open.
						HashStore.newHash(getActivity(), settings.getString(Settings.Key.Hash), codeEdit.getValue());
						setUpPin(codeEdit.getValue());
						enter();
					} catch (Exception e) {
						Alert.show(getString(R.string.error), getString(R.string.cannot_setup_code), getString(R.string.ok), null, SetupPinActivity.this);
					}
				}
			}
		});
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.setup_code_title);
	}

	@Override
	protected int getLayout() {
		return R.layout.setup_pin_act;
	}

	@Override
	protected AActivity getActivity() {
		return this;
	}

	private void enter() {
		// The three services start before the exit branch, so they run for both external callers
		// and normal use.
		checkOFDRegStatus();
		syncSettings();
		loadFiscalData();
		if (getIntent().hasExtra("packageName")) {
			setResult(APIResult.success_activation.code, getIntent());
			finish();
		} else {
			goHome();
		}
	}

	private void loadFiscalData() {
		Intent intent = new Intent(getApplicationContext(), BgFiscalDataService.class);
		intent.putExtra("hash", HashStore.getHash(getActivity()));
		startService(intent);
	}

	private void syncSettings() {
		Intent intent = new Intent(getApplicationContext(), SyncSettingsService.class);
		intent.putExtra("hash", HashStore.getHash(getActivity()));
		startService(intent);
	}

	private void checkOFDRegStatus() {
		if (getResources().getBoolean(R.bool.ofd_available)) {
			Intent intent = new Intent(getApplicationContext(), OFDRegStatusService.class);
			intent.putExtra("hash", HashStore.getHash(getActivity()));
			startService(intent);
		} else {
			Logger.log("getOFDRegStatus " + settings.getOFDRegStatus());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and returns true, so the user cannot leave before a PIN is set.
		case KeyEvent.KEYCODE_BACK: {
			Alert.show(getString(R.string.attention), getString(R.string.setup_code), getString(R.string.ok), null, getActivity());
			break;
		}
		case KeyEvent.KEYCODE_SEARCH:
			break;
		// All other keys, except search, go to the base handler.
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
