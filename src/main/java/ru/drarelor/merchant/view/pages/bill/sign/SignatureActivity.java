/*
 * Collects a customer's handwritten signature for a payment and submits it, or voids the payment,
 * through the async request flow inherited from AAsyncActivity. create sets orientation and
 * labels, then picks the starting SignatureState from the intent, and changeState decides which of
 * three boxes is visible. onSend, onContinue and the retries in errorResult call execute with
 * payment id, auth code and bitmap, which sendToService routes to signing. onCancelPayment calls
 * execute with the id alone, which sendToService routes to voiding. currentState, bitmap and
 * sendingTime are shared between click handlers and result callbacks, so a retry reuses the
 * captured image and the original start time.
 */
package ru.drarelor.merchant.view.pages.bill.sign;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.SignResponse;
import ru.drarelor.merchant.business.domain.bill.VoidResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.utils.OrientationTools;
import ru.drarelor.merchant.utils.PaymentTypeConverter;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgsign.BgSignTools;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.ConfirmAlert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.components.notify.Notify;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class SignatureActivity extends AAsyncActivity {
    /**
     * Drives box visibility, back-button visibility, the top bar title and whether showProgress
     * opens a wait dialog.
     */
    private SignatureState currentState;
    /**
     * Kept after the first send so errorResult can resend the same image without reading the view
     * again.
     */
    private Bitmap bitmap;
    /**
     * Start of the retry window; it must be set before any execute whose network error reaches
     * errorResult, which adds it to the wait limit.
     */
    private Long sendingTime;

    /**
     * Logs the transition, stores the state and refreshes the base view before switching boxes, so
     * updateView and the title already see the new state.
     */
    public void changeState(SignatureState signatureState) {
        Logger.log("SignatureActivity.changeState " + currentState + " -> " + signatureState);
        Logger.log(getIntent().getExtras());
        this.currentState = signatureState;
        updateView();
        switch (currentState) {
            // Signing and voiding both keep the signature pad on screen; voiding shows its
            // progress through the wait dialog instead.
            case singing:
            case voiding:
                findViewById(R.id.signingBox).setVisibility(View.VISIBLE);
                findViewById(R.id.sendingBox).setVisibility(View.GONE);
                findViewById(R.id.cancelBox).setVisibility(View.GONE);
                break;
            case sending:
                findViewById(R.id.signingBox).setVisibility(View.GONE);
                findViewById(R.id.sendingBox).setVisibility(View.VISIBLE);
                findViewById(R.id.cancelBox).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.signSendingInfoView)).setText(getString(R.string.sign_sending));
                break;
            case resending:
                findViewById(R.id.signingBox).setVisibility(View.GONE);
                findViewById(R.id.sendingBox).setVisibility(View.VISIBLE);
                findViewById(R.id.cancelBox).setVisibility(View.GONE);

                // seconds left of the 5-minute resend window
                int rest = (int) (SystemTools.WAIT_SIGN_SENDING - (new Date().getTime() - sendingTime)) / 1000;
                ((TextView) findViewById(R.id.signSendingInfoView)).setText(getString(R.string.sign_repeat_sending) + " " + SystemTools.timeFormat(rest));
                break;
            case cancel:
                findViewById(R.id.sendingBox).setVisibility(View.GONE);
                findViewById(R.id.signingBox).setVisibility(View.GONE);
                findViewById(R.id.cancelBox).setVisibility(View.VISIBLE);

                // Rechecks the provider for a canceled record of this payment; with none found,
                // the screen leaves for home.
                PaymentDetail paymentDetail = PaymentsProvider.getInstance(getActivity()).getCanceledPayment(getIntent().getStringExtra(Extras.paymentId));
                if (paymentDetail == null) {
                    goHome();
                }
                break;
        }

    }

    @Override
    protected void create() {
        // Only under this one package name can a display at least 480 px in both width and height
        // get orientation mode 1; every other case uses mode 0.
        if ("ru.openpay.mpos".equals(getActivity().getPackageName())) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            if (displaymetrics.widthPixels >= 480 && displaymetrics.heightPixels >= 480) {
                OrientationTools.set(this, 1);
            } else {
                OrientationTools.set(this, 0);
            }
        } else {
            OrientationTools.set(this, 0);
        }
        SignatureView sign = (SignatureView) findViewById(R.id.sign);
        // Enabled so that onSend can take the drawn image through getDrawingCache.
        sign.setDrawingCacheEnabled(true);
        Bundle extras = getIntent().getExtras();
        // Falls back to 0.0 when no amount extra was passed.
        Double amount = extras.getDouble("amount", 0.0);

        TextView companyNameView = (TextView) findViewById(R.id.companyName);
        // The company name view exists only in some layouts, hence the null check.
        if (companyNameView != null)
            companyNameView.setText(new Settings(this).getCompany());

        TextView amountView = (TextView) findViewById(R.id.amount);
        amountView.setText(Html.fromHtml(getString(R.string.payment_on_sum) + " <b>" + SystemTools.doubleFormat(amount) + "</b> " + getString(R.string.r_)));

        // Looked up by name at runtime because only some layouts have this view; getIdentifier
        // returns 0 when it is absent.
        int resId = getResources().getIdentifier("attentionInfoView", "id", getPackageName());
        if (resId > 0 && findViewById(resId) != null) {
            ((TextView) findViewById(resId)).setText(Html.fromHtml(PaymentTypeConverter.getSignatureInfo((PaymentType) getIntent().getSerializableExtra(Extras.paymentType), getActivity())));
        }

        updateState();
    }

    /**
     * Lets a caller reopen the screen in a given state, such as cancel; a missing extra or one
     * that is not a SignatureState starts in singing.
     */
    private void updateState() {
        if (getIntent().hasExtra("state") && getIntent().getSerializableExtra("state") instanceof SignatureState) {
            changeState((SignatureState) getIntent().getSerializableExtra("state"));
        } else {
            changeState(SignatureState.singing);
        }
    }

    @Override
    protected void updateView() {
        super.updateView();
        int resId = getResources().getIdentifier("btnBackPayment", "id", getPackageName());
        if (resId > 0 && findViewById(resId) != null) {
            // The back-to-payment button appears only while the customer is still signing.
            findViewById(resId).setVisibility(SignatureState.singing.equals(currentState) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.log("SignatureActivity.onResume ");
        // On every resume a canceled record for this payment overrides whatever state create chose
        // and switches to cancel.
        PaymentDetail paymentDetail = PaymentsProvider.getInstance(getActivity()).getCanceledPayment(getIntent().getStringExtra(Extras.paymentId));
        Logger.log("GetCanceledPayment: paymentDetail " + paymentDetail);
        if (paymentDetail != null) {
            changeState(SignatureState.cancel);
        }
    }

    public void onClear(View v) {
        ((SignatureView) findViewById(R.id.sign)).clear();
    }

    public void onSend(View v) {
        SignatureView sign = (SignatureView) findViewById(R.id.sign);

        // An empty pad is refused with an alert and nothing is sent.
        if (!sign.isEmpty()) {
            // Painted white before capture so the stored image has a solid background.
            sign.setBackgroundColor(getResources().getColor(R.color.white));
            bitmap = sign.getDrawingCache();

            // The dateTime extra, when present, anchors the window to an earlier moment instead of
            // the tap.
            sendingTime = getIntent().getLongExtra(Extras.dateTime, new Date().getTime());
            changeState(SignatureState.sending);
            // Three parameters select the sign branch of sendToService.
            execute(getIntent().getStringExtra(Extras.paymentId), getIntent().getStringExtra(Extras.authCode), bitmap);
        } else {
            Alert.show(getString(R.string.attention), getString(R.string.signing_please), getString(R.string.ok), null, getActivity());
        }
    }

    public void onCancelPayment(View view) {
        // The void runs only after the user confirms; voiding is set before execute so
        // showProgress shows the wait dialog.
        ConfirmAlert.show(getString(R.string.confirming), getString(R.string.confirm_void), getString(R.string.yes), getString(R.string.no), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                changeState(SignatureState.voiding);
                execute(getIntent().getStringExtra(Extras.paymentId));
            }
        }, null, getActivity(), false);
    }

    public void onContinue(View view) {
        ConfirmAlert.show(getString(R.string.attention), getString(R.string.not_signed_info), getString(R.string.ok), getString(R.string.cancel), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Continuing unsigned substitutes an empty bitmap; a null result stops with a
                // notice and sends nothing.
                Bitmap bmp = BgSignTools.getEmptyBitmap(getActivity());
                if (bmp != null) {
                    bitmap = bmp;
                    sendingTime = getIntent().getLongExtra(Extras.dateTime, new Date().getTime());
                    execute(getIntent().getExtras().getString(Extras.paymentId), getIntent().getExtras().getString(Extras.authCode), bmp);
                } else {
                    Notify.show(getActivity(), getString(R.string.cannot_continue));
                }
            }
        }, null, getActivity());
    }

    public void onRepeatSend(View view) {
        ViewLocator.goToRepeatMakePayment(getActivity());
    }

    public void onCancel(View view) {
        // Removes the stored payment record for this id, then returns home.
        PaymentsProvider.getInstance(getApplicationContext()).delete(getIntent().getStringExtra(Extras.paymentId));
        goHome();
    }

    @Override
    protected String getTopBarTitle() {
        return SignatureState.singing.equals(currentState) ? getString(R.string.sign_title) : getString(R.string.payment);
    }

    @Override
    protected int getLayout() {
        return R.layout.sign_act;
    }

    @Override
    protected AActivity getActivity() {
        return this;
    }

    @Override
    public void showProgress() {
        // Only voiding opens a wait dialog, since sending and resending show their text in the
        // sending box; dismissProgress hides unconditionally.
        if (SignatureState.voiding.equals(currentState))
            WaitAlert.show(null, getString(R.string.please_wait), getActivity());
    }

    @Override
    public void dismissProgress() {
        WaitAlert.hide();
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        // params[0] is always the payment id; one parameter means a void through PaymentService,
        // otherwise a signature with auth code params[1] and bitmap params[2], and the last flag
        // is true for the API3 entry point.
        String paymentId = (String) (params[0]);

        return params.length == 1 ? new PaymentService(getApplicationContext()).pVoid(paymentId, settings.getDeviceId(), HashStore.getHash(getActivity())) :
                new BillService(getApplicationContext()).sign(paymentId, settings.getDeviceId(), (String) params[1], (Bitmap) params[2], null ,HashStore.getHash(getActivity()), def.entryPoint==EntryPoint.API3);
    }

    @Override
    public void successResult(ResponseBase response) {
        Logger.log("SignatureActivity.successResult " + response);
        // A queued result means the signature was stored for later delivery; the user is told and
        // the intent records it as offlineSignatureFlag.
        if (response.result.code == APIResult.success_put_to_queue.code) {
            Notify.showLong(getActivity(), getString(R.string.success_put_to_queue));
            getIntent().putExtra("offlineSignatureFlag", true);
        }

        if (response instanceof VoidResponse) {
            // A void started by another package or the API3 entry point returns payment_canceled
            // to the caller and finishes; otherwise an alert shows the amount and then goes home.
            if (getIntent().hasExtra("packageName") || def.entryPoint==EntryPoint.API3) {
                setResult(APIResult.payment_canceled.code);
                finish();
            } else {
                Alert.show(getString(R.string.attention), getString(R.string.payment_canceled, SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0.0)) + " " + getString(R.string.r)), getString(R.string.ok), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        goHome();
                    }
                }, getActivity());
            }
        } else {
            Bundle bundle = getIntent().getExtras();
            // After signing, the receipt screen opens when the intent asks for it or for an API3
            // card payment; otherwise the notify screen opens.
            if ((bundle != null && bundle.containsKey("startReceipt")) || (def.entryPoint==EntryPoint.API3 && def.paymentType==PaymentType.card)){
                SignResponse signResponse = (SignResponse) response;
                // The inverse of isSentReceipt is passed, and a toast confirms when the receipt
                // was already queued.
                ViewLocator.goToPrintOrSendReceipt(getActivity(), Boolean.TRUE, DefaultValue.doPrinting(getActivity(), def), ReceiptType.card, null, !signResponse.isSentReceipt, true);
                if (signResponse.isSentReceipt)
                    Notify.show(getActivity(), getString(R.string.receipt_send_to_queue));
            } else
                ViewLocator.goToNotify(getActivity());
        }
    }

    @Override
    public void errorResult(final ResponseBase response) {
        // A timeout cancel from the server goes straight to the cancel box; network-type errors
        // retry; anything else goes to the base handler.
        if (response.result.code == APIResult.sign_timeout_payment_canceled.code) {
            changeState(SignatureState.cancel);
        } else if (response.result.code == APIResult.server_error.code || response.result.code == APIResult.connection_timeout.code || response.result.code == APIResult.network_is_not_available.code) {
            // keep retrying until the 5-minute window since sending runs out
            if ((sendingTime + SystemTools.WAIT_SIGN_SENDING - 1000L) > new Date().getTime()) {
                changeState(SignatureState.resending);
                execute(getIntent().getStringExtra(Extras.paymentId), getIntent().getStringExtra(Extras.authCode), bitmap);
            } else {
                changeState(SignatureState.cancel);
            }
        } else {
            // After the base error dialog, the activity finishes with the error code through
            // ViewLocator.
            super.errorResult(response, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ViewLocator.finActivity(getActivity(), getIntent(), response.result.code);
                }
            });
        }
    }

    @Override
    protected Class getClassActivity() {
        return SignatureActivity.class;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is blocked with an alert unless the canBack extra is true; the search key is
        // swallowed; other keys get default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!getIntent().getBooleanExtra("canBack", false)) {
                    Alert.show(getString(R.string.attention), getString(R.string.complete_payment), getString(R.string.ok), null, this);
                    break;
                }
                // back allowed: fall through to default handling
            default:
                return super.onKeyDown(keyCode, event);
            // Search is consumed by returning true without any action.
            case KeyEvent.KEYCODE_SEARCH:
                break;
        }
        return true;
    }
}
