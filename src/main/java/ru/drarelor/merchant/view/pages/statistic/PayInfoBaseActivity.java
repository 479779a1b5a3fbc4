/*
 * Shows the details of one payment, refund or chargeback picked from the statistics screens, and
 * gives subclasses the actions to void, refund, print a receipt or take a signature for it.
 * onCreate reads the payment id and StatisticType from the launching intent, inflates a matching
 * info box and calls execute(true, statisticType). sendToService uses those params to choose the
 * detail request, or a void when the flag is false. successResult either fills the info box and
 * stores the payment and its fiscalization type, or handles a finished void. The isInvalidated
 * flag makes onStart reload the details after a receipt screen opened here returns.
 */
package ru.drarelor.merchant.view.pages.statistic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.Refund;
import ru.drarelor.merchant.business.domain.bill.VoidResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.statistic.CashDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.CashRefundDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.ChargebackDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.InsuranceDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.Payment;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.RefundBack;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponse;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.business.services.StatisticsService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.CheckAlert;
import ru.drarelor.merchant.view.components.dialogs.ConfirmAlert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.components.notify.Notify;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.pages.statistic.adapter.IInfoAdapter;

public abstract class PayInfoBaseActivity extends AAsyncActivity {
    /**
     * Starts as null and is set only from a detail response that carries fiscalization; an
     * InsuranceDetailResponse leaves it unchanged, and it is passed on to the receipt screens.
     */
    private FiscalizationType fiscalizationType = null;

    public FiscalizationType getFiscalizationType() {
        return fiscalizationType;
    }

    public void setFiscalizationType(FiscalizationType fiscalizationType) {
        Logger.log("setFiscalizationType " + fiscalizationType);
        this.fiscalizationType = fiscalizationType;
    }

    /**
     * Null until successResult stores a loaded detail; doRefund, doReceipt and doSignature read it
     * without a null check, so they need a loaded payment.
     */
    protected Payment payment;
    /**
     * Decides which info box is inflated, which detail request is sent, and which receipt and
     * payment types the converters produce.
     */
    protected StatisticType statisticType;

    @Override protected String getTopBarTitle() {
        return getString(R.string.payment);
    }

    @Override protected int getLayout() {
        return R.layout.pay_info;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.caption)).setText("#" + getIntent().getStringExtra(Extras.paymentId));

        statisticType = (StatisticType) getIntent().getSerializableExtra(Extras.type);
        int resId;
        // chargeback gets back_info_box, refunds and cashrefunds share refund_info_box, and every
        // other type, including a missing extra, gets pay_info_box.
        if (StatisticType.chargeback.equals(statisticType))
            resId = R.layout.back_info_box;
        else if (StatisticType.refunds.equals(statisticType) || StatisticType.cashrefunds.equals(statisticType))
            resId = R.layout.refund_info_box;
        else
            resId = R.layout.pay_info_box;

        // Inflating with mainBox as the root attaches the box, so the infoBox view found next
        // comes from the inflated layout and must implement IInfoAdapter.
        getActivity().getLayoutInflater().inflate(
                resId,
                (LinearLayout) findViewById(R.id.mainBox)
        );

        ((IInfoAdapter) findViewById(R.id.infoBox)).onClick(
                new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        if (payment != null) {
                            // Tapping a refund's info box opens its original payment: Refund holds
                            // a numeric paymentId that is turned into a String, RefundBack already
                            // holds a String. A cashrefunds entry opens the payment as cash, any
                            // other as approved, so a card refund with paymentId 42 opens payment
                            // "42" as approved.
                            if (payment instanceof Refund) {
                                ViewLocator.goToPayment(
                                        getActivity(),
                                        String.valueOf(((Refund) payment).paymentId),
                                        StatisticType.cashrefunds.equals(statisticType)
                                                ? StatisticType.cash : StatisticType.approved
                                );
                            }
                            else if (payment instanceof RefundBack) {
                                ViewLocator.goToPayment(
                                        getActivity(),
                                        ((RefundBack) payment).paymentId,
                                        StatisticType.cashrefunds.equals(statisticType)
                                                ? StatisticType.cash : StatisticType.approved
                                );
                            }
                        }
                    }
                }
        );

        // Clears the flag before the first load so that onStart, which runs after onCreate, does
        // not start a second request.
        isInvalidated = false;
        execute(true, statisticType);
    }

    /**
     * Set to true just before opening a receipt screen, so the details are fetched again when this
     * screen becomes visible.
     */
    protected boolean isInvalidated = false;

    @Override protected void onStart() {
        super.onStart();
        if (isInvalidated) {
            isInvalidated = false;
            execute(true, statisticType);
        }
    }

    @Override public void showProgress() {
        WaitAlert.show(null, getString(R.string.please_wait), getActivity());
    }

    @Override public void dismissProgress() {
        WaitAlert.hide();
    }

    /**
     * Runs the request for execute; params[0] is the flag and params[1] the type, and every
     * request sends the device id, the stored hash and the payment id from the intent.
     */
    @Override public ResponseBase sendToService(Object... params) {
        String deviceId = settings.getDeviceId(),
                hash = HashStore.getHash(getActivity());

        String id = getIntent().getStringExtra(Extras.paymentId);

        ResponseBase response;
        // true asks for details of the shown item; false, passed only by doBack, voids the payment
        // through PaymentService.
        if ((Boolean) params[0]) {
            StatisticType type = (StatisticType) params[1];
            // Each type maps to its own StatisticsService call; the default branch covers approved
            // and any other type with paymentDetail.
            switch (type) {
                case chargeback:
                    response = new StatisticsService(getApplicationContext())
                            .chargebackDetail(deviceId, hash, id)
                    ;
                    break;
                case refunds:
                    response = new StatisticsService(getApplicationContext())
                            .refundDetail(deviceId, hash, id)
                    ;
                    break;
                case installment:
                    response = new StatisticsService(getApplicationContext())
                            .insuranceDetail(deviceId, hash, id)
                    ;
                    break;
                case cash:
                    response = new StatisticsService(getApplicationContext())
                            .cashDetail(deviceId, hash, id)
                    ;
                    break;
                case cashrefunds:
                    response = new StatisticsService(getApplicationContext())
                            .cashRefundDetail(deviceId, hash, id)
                    ;
                    break;
                default:
                    response = new StatisticsService(getApplicationContext())
                            .paymentDetail(deviceId, hash, id)
                    ;
                    break;
            }
        }
        else
            response = new PaymentService(getApplicationContext())
                    .pVoid(id, deviceId, hash);

        return response;
    }

    /**
     * Receives the response returned by sendToService, either a VoidResponse or one of the detail
     * responses.
     */
    @Override public void successResult(ResponseBase response) {
        // After a void, the intent is marked as a card payment. If printing is enabled and the
        // screen was not started with a packageName extra, the void card receipt screen opens with
        // the refunded sum and payment id; otherwise the screen closes with result 1.
        if (response instanceof VoidResponse) {
            getIntent().putExtra(Extras.paymentType, PaymentType.card);

            if (DefaultValue.doPrinting(getActivity(), def) && !getIntent().hasExtra("packageName")) {
                getIntent().putExtra("refundSum", payment.amount);
                getIntent().putExtra(Extras.paymentId, payment.id);

                ViewLocator.goToPrintOrSendReceipt(
                        getActivity(), true, true, ReceiptType.voidCard, null, true
                );
            }
            else {
                // Result 1 is also the value onActivityResult treats as "close this screen", so
                // screens above can use it to close a chain of screens at once.
                setResult(1);
                getActivity().finish();
            }
        }
        else {
            ((IInfoAdapter) findViewById(R.id.infoBox)).init(response);
            if (response instanceof PaymentDetailResponse) {
                payment = ((PaymentDetailResponse) response).paymentDetail;
                // Each branch casts payment to the class the response carries, PaymentDetail for
                // payments and cash, RefundBack for refunds, cash refunds and chargebacks, to read
                // its fiscalization.
                setFiscalizationType(((PaymentDetail) payment).fiscalization);
            }
            else if (response instanceof RefundDetailResponse) {
                payment = ((RefundDetailResponse) response).refundModel;
                setFiscalizationType(((RefundBack) payment).fiscalization);
            }
            else if (response instanceof CashRefundDetailResponse) {
                payment = ((CashRefundDetailResponse) response).refundModel;
                setFiscalizationType(((RefundBack) payment).fiscalization);
            }
            else if (response instanceof ChargebackDetailResponse) {
                payment = ((ChargebackDetailResponse) response).back;
                setFiscalizationType(((RefundBack) payment).fiscalization);
            }
            else if (response instanceof InsuranceDetailResponse) {
                payment = ((InsuranceDetailResponse) response).paymentDetail;
            }
            else if (response instanceof CashDetailResponse) {
                payment = ((CashDetailResponse) response).paymentDetail;
                setFiscalizationType(((PaymentDetail) payment).fiscalization);
            }

            getIntent().putExtra(Extras.paymentId, getIntent().getStringExtra(Extras.paymentId));
            // Amount and description are kept on the intent under the same keys doSignature
            // writes, next to the payment id.
            getIntent().putExtra("amount", payment.amount);
            getIntent().putExtra(Extras.desc, payment.description);
        }
    }

    /**
     * Only a result of 1 for request code 1 closes this screen; any other result leaves it open.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        onActivityResultLog(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == 1) {
            getActivity().finish();
        }
    }

    /**
     * Asks for confirmation of the void; only the yes handler runs, calling execute(false) so
     * sendToService takes the pVoid branch and successResult the VoidResponse branch.
     */
    protected void doBack() {
        ConfirmAlert.show(
                getString(R.string.confirming),
                getString(R.string.confirm_void),
                getString(R.string.yes),
                getString(R.string.no),
                new Handler() {
                    @Override public void handleMessage(Message msg) {
                        execute(false);
                    }
                },
                null,
                getActivity()
        );
    }

    /**
     * Opens the refund screen with the payment's date formatted as day.month.year, hours:minutes,
     * its amount, description, emergency flag and the payment type derived from statisticType.
     */
    protected void doRefund() {
        ViewLocator.goToRefund(
                getActivity(),
                getIntent().getStringExtra(Extras.paymentId),
                SystemTools.formatDateTime("dd.MM.yyyy, HH:mm", payment.dateTime),
                payment.amount,
                payment.description,
                StatisticTypeConverter.toPaymentType(statisticType),
                payment.isEmergency
        );
    }

    /**
     * Shows a notice when statisticType has no receipt type. An emergency payment with a positive
     * fiscal record count for its dateTime gets an alert that a copy is unavailable. Otherwise
     * cash and refundCash go straight to the receipt screen, and other types go through a choice
     * dialog when ECR or OFD is enabled in resources.
     */
    protected void doReceipt() {
        final ReceiptType receiptType = StatisticTypeConverter.toReceiptType(statisticType);
        if (receiptType == null)
            Notify.show(
                    getActivity(),
                    getString(R.string.receipt_type_undefined)
            );
        else {
            if (payment.isEmergency
                    && (FiscalDataProvider.getInstance(getActivity()).getCount(payment.dateTime) > 0)
                    ) {
                Alert.show(
                        getString(R.string.attention),
                        getString(R.string.print_copy_receipt_unavailable),
                        getString(R.string.ok),
                        null,
                        getActivity()
                );
            }
            else
                switch (receiptType) {
                    case cash:
                    case refundCash:
                        // Flagged before leaving so onStart reloads the details when the receipt
                        // screen returns.
                        isInvalidated = true;
                        ViewLocator.goToPrintOrSendReceipt(
                                getActivity(),
                                false,
                                false,
                                StatisticTypeConverter.toReceiptType(statisticType),
                                getFiscalizationType(),
                                true,
                                false
                        );
                        break;
                    default:
                        if (getActivity().getResources().getBoolean(R.bool.settings_ecr_enable)
                                || getActivity().getResources().getBoolean(R.bool.ofd_available)) {
                            // The cash receipt option is always offered; the terminal receipt
                            // option and its handler appear only when settings allow terminal
                            // receipts, both null otherwise.
                            CheckAlert.show(
                                    null,
                                    getString(R.string.print_cash_receipt),
                                    settings.canPrintTerminalReceipt()
                                            ? getString(R.string.terminal_receipt) : null,
                                    new Handler() {
                                        @Override
                                        public void handleMessage(Message message) {
                                            // Only the cash receipt path marks the details for
                                            // reload; the terminal receipt path leaves
                                            // isInvalidated unchanged.
                                            isInvalidated = true;
                                            ViewLocator.goToPrintOrSendReceipt(
                                                    getActivity(),
                                                    false,
                                                    false,
                                                    StatisticTypeConverter.toReceiptType(statisticType),
                                                    getFiscalizationType(),
                                                    true,
                                                    false
                                            );
                                        }
                                    },
                                    settings.canPrintTerminalReceipt()
                                            ? new Handler() {
                                        @Override
                                        public void handleMessage(Message message) {
                                            ViewLocator.goToPrintOrSendReceipt(
                                                    getActivity(),
                                                    false,
                                                    true,
                                                    ReceiptType.terminal,
                                                    getFiscalizationType(),
                                                    false,
                                                    true
                                            );
                                        }
                                    }
                                            : null,
                                    getActivity()
                            );
                        } else {
                            // With neither ECR nor OFD enabled there is nothing to choose, so the
                            // receipt screen opens directly, as for cash.
                            isInvalidated = true;
                            ViewLocator.goToPrintOrSendReceipt(
                                    getActivity(),
                                    false,
                                    false,
                                    StatisticTypeConverter.toReceiptType(statisticType),
                                    getFiscalizationType(),
                                    true,
                                    false
                            );
                        }
                        break;
                }
        }
    }

    /**
     * Only card payments can be signed; any other type shows a long notice with the word payment
     * and the type name. For cards the amount and description go on the intent, and the signature
     * screen gets the id, the auth code from the PaymentDetail and the amount.
     */
    protected void doSignature() {
        PaymentType paymentType = StatisticTypeConverter.toPaymentType(statisticType);
        if (!(PaymentType.card.equals(paymentType)))
            Notify.showLong(
                    getActivity(),
                    getString(R.string.payment) + " " + paymentType
            );
        else {
            getIntent().putExtra(Extras.paymentType, paymentType);

            String description = payment.description;
            // Drops a five character "TEST " prefix, so "TEST Coffee" becomes "Coffee", and leaves
            // any other description unchanged.
            if (description.startsWith("TEST "))
                description = description.substring(5, description.length());

            getIntent().putExtra("amount", payment.amount);
            getIntent().putExtra(Extras.desc, description);

            ViewLocator.goToSign(
                    getActivity(),
                    getIntent().getStringExtra(Extras.paymentId),
                    ((PaymentDetail) payment).authCode,
                    payment.amount,
                    true,
                    false,
                    null,
                    true
            );
        }
    }

}
