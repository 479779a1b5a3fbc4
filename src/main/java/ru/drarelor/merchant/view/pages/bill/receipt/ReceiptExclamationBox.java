package ru.drarelor.merchant.view.pages.bill.receipt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.PaymentType;

/**
 * Предупреждение об отправке чека покупателю
 */
public class ReceiptExclamationBox extends LinearLayout {
    public ReceiptExclamationBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.receipt_exclamation, this);
    }

    public void update(PaymentType paymentType) {
        TextView tv = (TextView) findViewById(R.id.infoView);
        if (PaymentType.cash.equals(paymentType)) {
            tv.setText(R.string.receipt_exclamation_cash);
        } else {
            tv.setText(R.string.receipt_exclamation_card);
        }
    }
}
