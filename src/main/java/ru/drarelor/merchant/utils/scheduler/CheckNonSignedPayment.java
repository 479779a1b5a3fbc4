/*
 * Looks at the payment kept in local storage and sends the user back to finish it. A payment
 * younger than SystemTools.VALID_PAYMENT_TIME brings up a yes/no dialog that either resumes
 * signing or deletes the stored record. An older one goes straight to the signature screen in the
 * cancel state. A single lazily created instance is shared, and start runs its whole check under
 * one private lock.
 */
package ru.drarelor.merchant.utils.scheduler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.Date;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.view.components.dialogs.ConfirmAlert;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureState;

public class CheckNonSignedPayment {

    /**
     * Held for the whole of start, so two calls cannot both read the same stored payment and then
     * both show a dialog or navigate.
     */
    private final Object sync = new Object();
    private static CheckNonSignedPayment _instance;

    private CheckNonSignedPayment() {
    }

    /**
     * The second null check, made inside the class lock, stops two threads that both saw null from
     * each creating an instance.
     */
    public static CheckNonSignedPayment getInstance() {
        if (_instance == null) {
            synchronized (CheckNonSignedPayment.class) {
                if (_instance == null) {
                    _instance = new CheckNonSignedPayment();
                }
            }
        }
        return _instance;
    }

    public void start(final Activity activity) {
        Logger.log("CheckNonSignedPayment.start " + activity.getClass().getName());
        synchronized (sync) {
            // Returns early when nothing is stored, before getPayment is called. A null result
            // from getPayment also ends the check without any dialog.
            if (PaymentsProvider.getInstance(activity).count() == 0) {
                Logger.log("PaymentsProvider.count == 0");
                return;
            }

            final PaymentDetail paymentDetail = PaymentsProvider.getInstance(activity).getPayment();
            if (paymentDetail == null) {
                Logger.log("paymentDetail is  null");
                return;
            }

            long now = (new Date()).getTime();
            Logger.log("pay time  " + paymentDetail.dateTime.getTime());
            Logger.log("now time  " + now);
            Logger.log("diff time " + (now - paymentDetail.dateTime.getTime()));
            // Compares the payment's age in milliseconds with the limit. For example, with a limit
            // of 60000 a payment made 30000 ms ago gets the dialog, and one made 90000 ms ago
            // takes the cancel branch. A dateTime in the future gives a negative difference and
            // counts as recent.
            if (now - paymentDetail.dateTime.getTime() < SystemTools.VALID_PAYMENT_TIME) {
                Logger.log("Found pending payment " + paymentDetail);
                // The first handler reopens signing with the stored id, amount, description, auth
                // code and time. The second removes the stored record by its id.
                ConfirmAlert.show(activity.getString(R.string.attention),
                        activity.getString(R.string.has_payment_not_finished),
                        activity.getString(R.string.yes),
                        activity.getString(R.string.no),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Logger.log("Choose yes. Go to sign");
                                ViewLocator.goToSign(activity,
                                        String.valueOf(paymentDetail.id),
                                        paymentDetail.amount,
                                        paymentDetail.description,
                                        paymentDetail.authCode,
                                        paymentDetail.dateTime.getTime(),
                                        SignatureState.singing);
                            }
                        },
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Logger.log("Choose no. Delete payment from local BD");
                                PaymentsProvider.getInstance(activity).delete(paymentDetail.id);
                            }
                        }, activity);
            } else {
                // No question is asked here, and the record is not deleted in this branch.
                Logger.log("Found canceled payment " + paymentDetail);
                ViewLocator.goToSign(activity,
                        String.valueOf(paymentDetail.id),
                        paymentDetail.amount,
                        paymentDetail.description,
                        paymentDetail.authCode,
                        paymentDetail.dateTime.getTime(),
                        SignatureState.cancel);
            }
        }
    }

}
