/*
 * Runs a payment authorization as soon as the screen opens. create fills the amount, description
 * and notice views from the intent extras and calls execute with no arguments, so sendToService
 * gathers everything itself from the intent, settings, stored hash and current location. It
 * chooses among a card refund, chip, swipe or cash request depending on which extras are present.
 * successResult then routes the response to signing, receipt printing, a result for the caller, or
 * home.
 */
package ru.drarelor.merchant.view.pages.bill.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.AuthResponse;
import ru.drarelor.merchant.business.domain.bill.PayCashResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.geo.Loc;
import ru.drarelor.merchant.geo.LocationUtils;
import ru.drarelor.merchant.utils.IntentExtras;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.notify.Notify;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class AuthActivity extends AuthActivityBase {
	@Override
	protected void create() {
		Intent intent = getIntent();
		// Without an intent or extras, nothing is shown and no request starts.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String sumstr = SystemTools.doubleFormat(bundle.getDouble("amount"));
				// Each view is looked up by name and skipped when the layout lacks it, since
				// getIdentifier gives 0 in that case.
				int resId = getActivity().getResources().getIdentifier("sumView", "id", getActivity().getPackageName());
				if (resId > 0 && findViewById(resId) != null) {
					((TextView) findViewById(resId)).setText(sumstr);
				}

				String descstr = bundle.getString(Extras.desc);
				resId = getActivity().getResources().getIdentifier("descView", "id", getActivity().getPackageName());
				if (resId > 0 && findViewById(resId) != null) {
					((TextView) findViewById(resId)).setText(descstr);
				}

				resId = getActivity().getResources().getIdentifier("authExclamationBox", "id", getActivity().getPackageName());
				if (resId > 0 && findViewById(resId) != null) {
					((AuthExclamationBox) findViewById(resId)).update(def.paymentType, settings.getReaderType(), false);
				}

				// execute gets no arguments because this class's sendToService reads its inputs
				// directly rather than from the argument array.
				execute();
			}
		}
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	public void showProgress() {
	}

	@Override
	public void dismissProgress() {
	}

	@Override
	public ResponseBase sendToService(Object... objects) {
		String deviceId = settings.getDeviceId();
		String hash = HashStore.getHash(getActivity());
		Loc loc = LocationUtils.getCurrentLocation(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		String desc = IntentExtras.getDescription(getApplicationContext(), getIntent());
		// A missing amount becomes 0. The VAT rate used below falls back to the configured default
		// when no vat extra is set.
		Double sum = bundle.getDouble("amount", 0);
		String track = bundle.getString(Extras.track);
		ReaderType currentReaderType = ReaderType.valueOf(settings.getReaderType());

		// With a dual reader and a serial number, the request is chosen as follows: a payment id
		// extra makes it a refund on the card, an AES key version means chip data, and otherwise
		// it is swiped data with its own key version.
		if (settings.isDualReader() && bundle.containsKey("serialNumber")) {
			String serialNumber = bundle.getString("serialNumber");

			if (getIntent().hasExtra(Extras.paymentId)) {
				String aesVersion = bundle.getString("aesKeyVersion");
				return new PaymentService(getApplicationContext()).refundWithCard(getIntent().getStringExtra(Extras.paymentId),
						deviceId, hash, sum, desc, track, serialNumber, aesVersion, settings.getReaderType());
			}

			if (bundle.containsKey("aesKeyVersion")) {
				String rsaVersion = bundle.getString("rsaKeyVersion");
				String aesVersion = bundle.getString("aesKeyVersion");

				return new BillService(getApplicationContext()).authEmvData(
					deviceId, hash, track, serialNumber, aesVersion, rsaVersion, sum, desc, loc.lat, loc.lon,
					currentReaderType.value(), getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())),
					def.entryPoint == EntryPoint.API3);
			}

			String aesMsVersion = bundle.getString("aesMsKeyVersion");
			return new BillService(getApplicationContext()).auth(deviceId, hash, track, sum, desc, aesMsVersion, serialNumber, loc.lat, loc.lon,
				currentReaderType.value(), getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())));
		}

		// Without the dual-reader data, a track extra means card authorization and its absence
		// means cash, where the deposit defaults to 0.
		if (getIntent().hasExtra(Extras.track)) {
			// card payment
			return new BillService(getApplicationContext()).auth(deviceId, hash, track, sum, desc, loc.lat, loc.lon,
					currentReaderType.value(), getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())));
		} else {
			// cash payment
			return new BillService(getApplicationContext()).cashPayment(deviceId, hash, sum,
					bundle.getDouble(Extras.deposit, 0), desc, loc.lat, loc.lon,
					getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())),
					def.entryPoint == EntryPoint.API3);
		}
	}

	@Override
	public void successResult(ResponseBase object) {
		// Any response that is neither of these two types leaves the screen unchanged.
		if (object instanceof AuthResponse) {
			Notify.show(this, getString(R.string.operation_success));
			getIntent().putExtra(Extras.paymentId, ((AuthResponse) object).auth.id);
			getIntent().putExtra(Extras.authCode, ((AuthResponse) object).auth.authCode);
			getIntent().putExtra(Extras.dateTime, ((AuthResponse) object).dateTime);

			ViewLocator.goToSign(getActivity());
		} else if (object instanceof PayCashResponse) {
			final PayCashResponse payCashResponse = (PayCashResponse) object;
			// An auth record gives the payment id, which is stored under both keys. Without it,
			// the offline number and device time from the response are passed on instead.
			if (payCashResponse.auth != null) {
				getIntent().putExtra("transactionId", payCashResponse.auth.id);
				getIntent().putExtra(Extras.paymentId, payCashResponse.auth.id);
			} else {
				getIntent().putExtra(Extras.offlineNumber, payCashResponse.offlineNumber);
				getIntent().putExtra(Extras.offlinePaymentDateTime, payCashResponse.deviceDateTime);
			}

			// The order of choice is printing if enabled, then an immediate success result for
			// API3 entry, then an alert with the amount whose OK button returns to a calling app
			// (when a packageName extra is present) or goes home.
			if (DefaultValue.doPrinting(getActivity(), def)) {
				ViewLocator.goToPrintOrSendReceipt(getActivity(), true, true, ReceiptType.cash, null, false, false);
			} else if (def.entryPoint == EntryPoint.API3) {
				setResult(APIResult.success.code, getIntent());
				finish();
			} else {
				Alert.show(getString(R.string.info),
						getString(R.string.payment_on_sum) + " " + SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0))
								+ " " + getString(R.string.r) + " \n" + getString(R.string.payment_on_sum_held2),
						getString(R.string.ok),
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (getIntent().hasExtra("packageName")) {
									ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
								} else {
									ViewLocator.goHome(getActivity());
								}
							}
						},
						getActivity()
				);
			}
		}
	}

}
