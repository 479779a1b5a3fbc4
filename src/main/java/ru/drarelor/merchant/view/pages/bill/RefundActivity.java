/*
 * Refunds an existing payment: it shows the payment's id, date and amount from the launching
 * intent, lets the operator lower the sum and give a reason, then either hands off to the card
 * reader or runs the refund in the background. The click handler passes five positional values to
 * execute, and they come back as the arguments of sendToService. successResult writes the outcome
 * into the same intent, then opens receipt printing or finishes with a success code.
 */
package ru.drarelor.merchant.view.pages.bill;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.RefundResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.PaymentTypeConverter;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.Builder;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.components.fields.AInput;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class RefundActivity extends AAsyncActivity {
	@Override
	protected void create() {
		Intent intent = getIntent();

		final String paymentId = intent.getStringExtra(Extras.paymentId);
		String date = intent.getStringExtra(Extras.date);
		// A missing amount extra yields 0, and that value also caps the refund sum entered below.
		final Double amount = intent.getDoubleExtra("amount", 0);

		LinearLayout mainBox = (LinearLayout) findViewById(R.id.mainBox);
		mainBox.addView(Builder.create(getActivity(), getString(R.string.payment_id), paymentId, false));
		mainBox.addView(Builder.create(getActivity(), getString(R.string.date_time), date, false));
		mainBox.addView(Builder.create(getActivity(), getString(R.string.sum), SystemTools.doubleFormat(amount) + " " + getString(R.string.r), false));

		// The editable sum field is looked up by name, so layouts without it still work;
		// getIdentifier returns 0 when no such id exists.
		int resId = getResources().getIdentifier("sumInput", "id", getPackageName());
		if (resId > 0 && findViewById(resId) != null) {
			AInput sumInput = (AInput) findViewById(resId);
			sumInput.setText(SystemTools.doubleFormat(amount));

			// In emergency mode the refund amount stays at the original sum, so the field and its
			// label are hidden and focus moves to the reason.
			if (getIntent().getBooleanExtra(Extras.isEmergency, false)) {
				sumInput.setVisibility(View.GONE);
				resId = getResources().getIdentifier("tvAmount", "id", getPackageName());
				if (resId > 0 && findViewById(resId) != null) {
					findViewById(resId).setVisibility(View.GONE);
				}
				findViewById(R.id.editDesc).requestFocus();
			} else {
				sumInput.setSelection(sumInput.getText().length());
			}
		}

		final PaymentType paymentType = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);

		findViewById(R.id.btnRun).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refund sum starts at the original amount and may only be lowered: with 500
				// paid, entering 600 shows an alert and sends nothing, while entering 200 refunds
				// 200.
				Double sumValue = amount;
				if (!getIntent().getBooleanExtra(Extras.isEmergency, false)) {
					int resId = getResources().getIdentifier("sumInput", "id", getPackageName());
					if (resId > 0 && findViewById(resId) != null) {
						AInput sumInput = (AInput) findViewById(resId);
						double newValue = SystemTools.tryParse(sumInput.getText().toString());
						if (newValue > sumValue) {
							Alert.show(getString(R.string.attention),
									getString(R.string.payment_amount_must_be_less_back_amount),
									getString(R.string.ok), null, getActivity());
							sumInput.requestFocus();
							sumInput.setSelection(sumInput.getText().length());
							return;
						} else {
							sumValue = newValue;
						}
					}
				}

				String desc = ((EditText) findViewById(R.id.editDesc)).getText().toString();
				// An empty reason only marks the field with an error, and no request is made.
				if (desc.length() == 0) {
					((EditText) findViewById(R.id.editDesc)).setError(getString(R.string.enter_back_describe));
				} else {
					// For card payments under one specific app package, the sum, reason and
					// receipt type are stored in the intent for the card-reader screen instead of
					// calling the service here.
					if (PaymentType.card.equals(paymentType) && "ru.sbrf.mpos".equals(activity.getPackageName())) {
						// save information
						getIntent().putExtra("amount", sumValue);
						getIntent().putExtra(Extras.desc, desc);

						getIntent().putExtra("receiptType", ReceiptType.refundCard);

						ViewLocator.goToCardReader(getActivity(), true, false);
					} else {
						// The argument order is the index order sendToService reads: payment id,
						// device id, hash, sum, reason.
						execute(paymentId, settings.getDeviceId(), HashStore.getHash(getActivity()), sumValue, desc);
					}
				}
			}
		}
		);

		if (PaymentType.cash.equals(paymentType)) {
			findViewById(R.id.textView3).setVisibility(View.GONE);
		}
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.refund_money);
	}

	@Override
	protected int getLayout() {
		return R.layout.backpay_act;
	}

	@Override
	protected AActivity getActivity() {
		return this;
	}

	@Override
	public void showProgress() {
		WaitAlert.show(null, getString(R.string.please_wait), getActivity());
	}

	@Override
	public void dismissProgress() {
		WaitAlert.hide();
	}

	@Override
	public ResponseBase sendToService(Object... objects) {
		PaymentType paymentType = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);

		ResponseBase result;

		// The payment type extra is required here, because a switch on a null enum throws. Cash
		// refunds read the reason from the desc extra and also pass the fifth argument, the
		// emergency flag and whether the screen was entered through API3. Every other type uses
		// the plain refund call.
		switch (paymentType) {
			case cash:
				result = new PaymentService(getApplicationContext()).cashRefund(
					(String) objects[0], (String) objects[1], (String) objects[2],
					(Double) objects[3],
					getIntent().getStringExtra(Extras.desc), (String) objects[4],
					getIntent().getBooleanExtra(Extras.isEmergency, false),
					def.entryPoint == EntryPoint.API3
				);
				break;
			default:
				result = new PaymentService(getApplicationContext()).refund((String)objects[0], (String)objects[1], (String)objects[2], (Double)objects[3], (String)objects[4]);
		}

		return result;
	}

	@Override
	public void successResult(ResponseBase object) {
		RefundResponse ar = (RefundResponse) object;
		// When a refund model is present it supplies the sum, reason and new payment id. Otherwise
		// the offline number, device time, sum and reason are taken directly from the response.
		if (ar.refundModel != null) {
			Intent i = getIntent();
			i.putExtra("refundSum", ar.refundModel.amount);
			i.putExtra("refundDesc", ar.refundModel.refundReason);
			i.putExtra(Extras.paymentId, ar.refundModel.id);
		} else {
			getIntent().putExtra(Extras.offlineNumber, ar.offlineNumber);
			getIntent().putExtra(Extras.offlinePaymentDateTime, ar.deviceDateTime);
			getIntent().putExtra("refundSum", ar.refundAmount);
			getIntent().putExtra("refundDesc", ar.refundDesc);
		}

		// When printing is off, finActivity is handed the filled intent together with the success
		// code.
		if (DefaultValue.doPrinting(getActivity(), def)) {
			PaymentType paymentType = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);

			ViewLocator.goToPrintOrSendReceipt(getActivity(), true, true, PaymentTypeConverter.get(paymentType, true), null, true, false);
		} else {
			ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
		}
	}
}
