/*
 * A notice panel for the payment screen that inflates its own layout. Through update, it picks the
 * waiting message and shows or hides the auth notice based on payment type, reader type and the
 * refund flag.
 */
package ru.drarelor.merchant.view.pages.bill.auth;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.PaymentType;

public class AuthExclamationBox extends LinearLayout {
	public AuthExclamationBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.auth_exclamation, this);
	}

	public void update(final PaymentType paymentType, int readerType, boolean isRefund) {
		TextView tv = (TextView) findViewById(R.id.operationInfo);

		if (isRefund) {
			tv.setText(R.string.refund_please_wait);
		} else {
			// Non-cash payments on either of two reader types ask the user to keep the card in
			// place; all other cases just ask them to wait.
			if (!PaymentType.cash.equals(paymentType) && (ReaderType.Datex_drd50.value() == readerType || ReaderType.BBpos_EmvSwipe.value() == readerType)) {
				tv.setText(R.string.dont_put_of_card);
			} else {
				tv.setText(R.string.please_wait);
			}
		}

		tv = (TextView) findViewById(R.id.authInfo);
		if (PaymentType.cash.equals(paymentType) || isRefund) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
		}
	}
}
