/*
 * Shared base for payment-authorization screens: it fixes the title and layout, shows no progress,
 * and maps each outcome of the async request. Success stores the auth result in the intent and
 * opens signing. A fault asks for the payment to be retried, and an error returns a code to a
 * calling app or goes home.
 */
package ru.drarelor.merchant.view.pages.bill.auth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.AuthResponse;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.notify.Notify;

public abstract class AuthActivityBase extends AAsyncActivity {
	@Override
	protected void restore() {
		// A screen recreated from saved state does not resume the payment; it leaves for home
		// instead.
		super.restore();
		goHome();
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.payment);
	}

	@Override
	protected int getLayout() {
		return R.layout.auth_act;
	}

	@Override
	public void showProgress() {
	}

	@Override
	public void dismissProgress() {
	}

	@Override
	public ResponseBase sendToService(Object... objects) {
		// Expects the argument array in a fixed order and reads indexes 0 to 6 and 8, with index 8
		// read as an Integer.
		return new BillService(getApplicationContext()).auth(
				(String) objects[0], (String) objects[1], (String) objects[2], (Double) objects[3], (String) objects[4],
				(Double)objects[5], (Double)objects[6],
				(Integer) objects[8], getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())));
	}

	@Override
	public void successResult(ResponseBase object) {
		Notify.show(this, getString(R.string.operation_success));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			getIntent().putExtra(Extras.paymentId, ((AuthResponse) object).auth.id);
			getIntent().putExtra(Extras.authCode, ((AuthResponse) object).auth.authCode);
			getIntent().putExtra(Extras.dateTime, ((AuthResponse) object).dateTime);
			ViewLocator.goToSign(getActivity());
		} else {
			// With no extras the screen stays where it is and only a log line is written.
			Logger.log("AuthActivityBase bundle is null");
		}
	}

	@Override
	public void faultResult(ResponseBase object) {
		Alert.show(getString(R.string.attention), getString(R.string.replay_payment), getString(R.string.ok), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						setResult(APIResult.try_payment_again.code, getIntent());
						finish();
					}
				},
				getActivity(),
				true
		);
	}

	@Override
	public void errorResult(final ResponseBase response) {
		errorResult(response, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A chip-required error always finishes with its own code and AER text. Other
				// errors do so only when a packageName extra is present; otherwise the app goes
				// home.
				if (APIResult.plug_card_by_chip.equals(response.result)) {
					getIntent().putExtra("errorResult", response.result.getAER());
					setResult(APIResult.plug_card_by_chip.code, getIntent());
					finish();
				} else {
					if (getIntent().hasExtra("packageName")) {
						getIntent().putExtra("errorResult", response.result.getAER());
						setResult(response.result.code, getIntent());
						finish();
					} else {
						goHome();
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Search is swallowed and Back only shows a warning, so these keys cannot leave the screen
		// mid-payment.
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			case KeyEvent.KEYCODE_BACK: {
				Alert.show(getString(R.string.attention), getString(R.string.complete_payment), getString(R.string.ok), null, getActivity());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
