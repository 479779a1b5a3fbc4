/*
 * Shows the details of a refund as rows inside mainBox, after pay_info_view is inflated into the
 * view at the end of XML inflation. init clears the box and rebuilds it from the refundModel of a
 * RefundDetailResponseBase. The listener stored by onClick is attached only to the payment id row.
 * Calling onClick after init has no effect until init runs again.
 */
package ru.drarelor.merchant.view.pages.statistic.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.RefundBack;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponseBase;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.components.Builder;

public class RefundInfoAdapter extends LinearLayout implements IInfoAdapter {

    /**
     * Listener for the payment id row; null until onClick is called, and it only reaches rows
     * built by the next init.
     */
    private OnClickListener click;

    public RefundInfoAdapter(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The inflater comes from the context cast to Activity, so any other context throws
        // ClassCastException.
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.pay_info_view, this);
    }

    @Override
    public void init(ResponseBase response) {
        final LinearLayout main = (LinearLayout) findViewById(R.id.mainBox);
        // Clearing first lets init be called again without duplicating rows.
        if (main.getChildCount() > 0) {
            main.removeAllViews();
        }
        // Reads refundModel, where the chargeback view reads back; a response of another type
        // throws ClassCastException.
        final RefundBack refund = ((RefundDetailResponseBase) response).refundModel;

        main.addView(Builder.create(getContext(), getContext().getString(R.string.refund_id), String.valueOf(refund.id), false));
        // The payment id row is the only one that gets the stored listener.
        main.addView(Builder.create(getContext(), getContext().getString(R.string.payment_id), refund.paymentId, click));
        main.addView(Builder.create(getContext(), getContext().getString(R.string.date_time), SystemTools.formatDateTime(
                "dd.MM.yyyy, HH:mm", refund.dateTime), false));
        // Shows amount, not the paymentAmount that the chargeback view uses, followed by the
        // currency string.
        main.addView(Builder.create(getContext(), getContext().getString(R.string.refund_sum), SystemTools.doubleFormat(refund.amount)
                + " "
                + getContext().getString(R.string.r), false));
        // A null address still produces a buyer row, with empty text.
        if (refund.customerAddress != null) {
            main.addView(Builder.createContact(getContext(), getContext().getString(R.string.buyer), refund.customerAddress));
        } else {
            main.addView(Builder.createContact(getContext(), getContext().getString(R.string.buyer), ""));
        }
        // The description and refund reason rows are always present, with not_specified text
        // standing in for null.
        main.addView(Builder.create(getContext(), getContext().getString(R.string.desc_title) + ":", refund.description == null ? getContext().getString(R.string.not_specified) : refund.description, false));

        main.addView(Builder.create(getContext(), getContext().getString(R.string.reason_back), refund.refundReason == null ? getContext().getString(R.string.not_specified) : refund.refundReason, false));

        // The fiscalization row is added only when fiscalization data exists.
        if (refund.fiscalization != null) {
            main.addView(Builder.create(getContext(), getContext().getString(R.string.fiscalization), refund.fiscalization.toString(getContext()), false));
        }
    }

    @Override
    public void onClick(final OnClickListener click) {
        this.click = click;
    }

}
