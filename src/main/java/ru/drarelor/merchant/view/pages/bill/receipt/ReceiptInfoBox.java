/*
 * A LinearLayout that fills itself from receipt_info_box once XML inflation ends and then shows an
 * HTML summary of the payment. update builds a bold line with the amount in a highlight colour and
 * a currency suffix, then a held-funds note. For payment types other than cash it adds a hint
 * about sending the receipt.
 */
package ru.drarelor.merchant.view.pages.bill.receipt;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.utils.SystemTools;

public class ReceiptInfoBox extends LinearLayout{

    public ReceiptInfoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Casts the context to Activity, so this box can only be inflated inside an Activity.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        inflater.inflate(R.layout.receipt_info_box, this);
    }

    /**
     * Must run after onFinishInflate, because paymentInfoView only exists once receipt_info_box
     * has been inflated into this box.
     */
    public void update(double paymentAmount, ReceiptType receiptType, PaymentType paymentType){
        String msg;

        // Only refundCard picks the refund wording; any other type, including null, gets the
        // payment wording.
        if (ReceiptType.refundCard.equals(receiptType)) {
            msg = getContext().getString(R.string.refund_on_sum);
        } else {
            msg = getContext().getString(R.string.payment_on_sum);
        }

        msg = "<b>" + msg + " <font color='" +
                getContext().getString(R.string.default_text_lighting) + "'>" +
                SystemTools.doubleFormat(paymentAmount) + "</font>" +
                getContext().getString(R.string.r) + "<br/>";
        msg += ReceiptType.refundCard.equals(receiptType) ? getContext().getString(R.string.payment_on_sum_held1) : getContext().getString(R.string.payment_on_sum_held2);
        msg += "</b>";

        // Only cash leaves out the receipt hint; any other value, null included, adds it.
        if(!PaymentType.cash.equals(paymentType)){
            msg += "<br/><br/>" + getContext().getString(R.string.when_send_receipt);
        }

        ((TextView) findViewById(R.id.paymentInfoView)).setText(Html.fromHtml(msg), TextView.BufferType.SPANNABLE);
    }

}
