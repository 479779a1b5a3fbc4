/*
 * Shows the details of a payment as rows inside the same pay_info_view layout that the other
 * detail adapters use. init clears mainBox and rebuilds every row from a PaymentDetailResponse. A
 * view built from code calls onFinishInflate itself, so the layout exists before init runs. No row
 * here is clickable, so onClick ignores its listener.
 */
package ru.drarelor.merchant.view.pages.statistic.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponse;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.components.Builder;

public class InfoAdapter extends LinearLayout implements IInfoAdapter {

    /**
     * The framework calls onFinishInflate only after XML inflation, so this constructor calls it
     * directly; without that call, mainBox would not exist and init would fail.
     */
    public InfoAdapter(final Context context) {
        super(context);
        onFinishInflate();
    }

    public InfoAdapter(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cast requires an Activity context; any other context throws ClassCastException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.pay_info_view, this);
    }

    @Override
    public void init(ResponseBase response) {
        final LinearLayout main = (LinearLayout) findViewById(R.id.mainBox);
        // Clearing first keeps a repeated init from appending duplicate rows.
        if (main.getChildCount() > 0) {
            main.removeAllViews();
        }
        // Throws ClassCastException if the response is not a PaymentDetailResponse.
        final PaymentDetail payment = ((PaymentDetailResponse) response).paymentDetail;

        main.addView(Builder.create(getContext(), getContext().getString(R.string.payment_id), String.valueOf(payment.id), false));
        main.addView(Builder.create(getContext(), getContext().getString(R.string.date_time), SystemTools.formatDateTime(
                "dd.MM.yyyy, HH:mm", payment.dateTime), false));
        // The status row is the only one that passes true as the last argument.
        main.addView(Builder.create(getContext(), getContext().getString(R.string.status), payment.status, true));
        // The reason row is added only when the reason is non-null and non-empty.
        if (payment.reason != null && payment.reason.length() > 0) {
            main.addView(Builder.create(getContext(), getContext().getString(R.string.reason), payment.reason, false));
        }
        main.addView(Builder.create(getContext(), getContext().getString(R.string.operation_sum),
                SystemTools.doubleFormat(payment.amount) + " "
                        + getContext().getString(R.string.r), false));
        // A null address still yields a buyer row with empty text.
        if (payment.customerAddress != null) {
            main.addView(Builder.createContact(getContext(), getContext().getString(R.string.buyer), payment.customerAddress));
        } else {
            main.addView(Builder.createContact(getContext(), getContext().getString(R.string.buyer), ""));
        }
        // Unlike the chargeback view, the description row is always present, with the
        // not_specified text standing in for null.
        main.addView(Builder.create(getContext(), getContext().getString(R.string.desc_title) + ":", payment.description == null ? getContext().getString(R.string.not_specified) : payment.description, false));
        // The fiscalization row appears only when it exists; its text comes from the object's own
        // toString(Context).
        if (payment.fiscalization != null) {
            main.addView(Builder.create(getContext(), getContext().getString(R.string.fiscalization),
                    payment.fiscalization.toString(getContext()), false));
        }
    }

    /**
     * The listener is discarded on purpose, because no row in this view takes clicks.
     */
    @Override
    public void onClick(final OnClickListener click) {
    }
}
