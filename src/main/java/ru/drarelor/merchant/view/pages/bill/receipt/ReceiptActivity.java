/*
 * Shows the receipt screen after a payment: it reads the launching intent's extras to prefill the
 * contact box, fill the info boxes and wire up the buttons. Apart from button1, each view is
 * looked up by resource name at runtime and skipped if the layout lacks it. The send button
 * validates the contact box and passes the contacts to execute, which leads to sendToService
 * calling BillService.receipt. On success the activity shows a queued notice and finishes. The
 * fiscalizationType field is set in create and read later when the print button is clicked.
 */
package ru.drarelor.merchant.view.pages.bill.receipt;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.bg.ofd.OFDStatus;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.box.Contact;
import ru.drarelor.merchant.view.components.box.receipt.IReceiptBox;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.components.fields.APhone;
import ru.drarelor.merchant.view.components.notify.Notify;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class ReceiptActivity extends AAsyncActivity {

    /**
     * Stays null unless the intent carries a "fiscalization" extra; it is only forwarded to the
     * print screen when btnPrint is clicked.
     */
    FiscalizationType fiscalizationType = null;

    @Override
    protected void create() {
        Bundle extras = getIntent().getExtras();
        // With no extras, nothing is prefilled and no click listeners are set, so even button1
        // does nothing.
        if(extras == null){
            Logger.log("ReceiptActivity bundle is null");
        }else {

            if (extras.containsKey("fiscalization")) {
                fiscalizationType = (FiscalizationType) extras.get("fiscalization");
            }

            if(extras.containsKey(Extras.hideKeyBoard)){
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            // Falls back to card when the extra is missing; the value drives both info boxes
            // below.
            PaymentType paymentType = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);
            if(paymentType == null){
                paymentType = PaymentType.card;
            }

            // getIdentifier returns 0 when no id has that name, so the > 0 checks let the layout
            // leave this view out.
            int idReceipt = getResources().getIdentifier("receiptBox", "id", getPackageName());
            if (idReceipt > 0) {
                View v = findViewById(idReceipt);
                // The receipt box is either a phone-only field or a phone-and-email box;
                // sendReceipt repeats the same type checks, so both places must change together.
                if (v instanceof APhone) {
                    APhone phoneBox = (APhone) v;
                    if (extras.containsKey("phone")) {
                        phoneBox.setValue(extras.getString("phone"));
                    }
                } else if (v instanceof IReceiptBox) {
                    IReceiptBox receiptBox = (IReceiptBox) v;
                    if (extras.containsKey("phone")) {
                        receiptBox.setPhone(extras.getString("phone"));
                    }
                    if (extras.containsKey("email")) {
                        receiptBox.setEmail(extras.getString("email"));
                    }
                }
            }

            idReceipt = getResources().getIdentifier("receiptExclamationBox", "id", getPackageName());
            if (idReceipt > 0 && findViewById(idReceipt) != null) {
                ((ReceiptExclamationBox) findViewById(idReceipt)).update(paymentType);
            }

            idReceipt = getResources().getIdentifier("receiptInfoBox", "id", getPackageName());
            if (idReceipt > 0 && findViewById(idReceipt) != null) {

                // amount falls back to 0 when absent, and receiptType may be null, which
                // ReceiptInfoBox shows as a payment rather than a refund.
                Double amount = extras.getDouble("amount", 0);
                ReceiptType receiptType = (ReceiptType) getIntent().getSerializableExtra("receiptType");
                ((ReceiptInfoBox) findViewById(idReceipt)).update(amount, receiptType, paymentType);
            }


            // Unlike the other views, button1 is looked up by its compiled id, so the layout must
            // contain it.
            findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendReceipt();
                }
            });


            idReceipt = getResources().getIdentifier("button2", "id", getPackageName());
            if(idReceipt > 0 && findViewById(idReceipt) != null){
                findViewById(idReceipt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving through button2 sends nothing but still reports the success code
                        // to the caller.
                        finishActivity();
                    }
                });
            }


            idReceipt = getResources().getIdentifier("btnPrint", "id", getPackageName());
            if(idReceipt > 0 && findViewById(idReceipt) != null){

                // Printing is offered when the DPP-250 path is set up and OFD registration is
                // REGISTERED, or when DeviceSettings reports a configured device; otherwise the
                // button is hidden.
                if((settings.isDpp250Configured() && def.ofdRegistrationStatus == OFDStatus.REGISTERED) || DeviceSettings.isDeviceConfigured(getApplicationContext())){

                    Logger.log("printer configured");
                    findViewById(idReceipt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // receiptType is read from the intent again at click time, while
                            // fiscalizationType comes from the field set in create.
                            ViewLocator.goToPrintOrSendReceipt(getActivity(), true, true, (ReceiptType) getIntent().getSerializableExtra("receiptType"), fiscalizationType, false, false);
                        }
                    });

                    findViewById(idReceipt).setVisibility(View.VISIBLE);
                } else{
                    Logger.log("printer is not configured");
                    findViewById(idReceipt).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Checks the receipt box and hands the contacts to execute; sendToService only sends them if
     * they arrive as a Contact[].
     */
    private void sendReceipt(){
        int idReceipt = getResources().getIdentifier("receiptBox", "id", getPackageName());
        if(idReceipt > 0){
            View v = findViewById(idReceipt);
            if(v instanceof APhone){
                APhone phoneBox = (APhone) v;
                // An invalid phone shows an error and moves focus to the field instead of sending.
                if(phoneBox.isValid()){
                    execute(new Contact[]{new Contact(phoneBox.getPhone(), Contact.Type.SMS)});
                } else {
                    phoneBox.setError(getString(R.string.enter_phone_number));
                    phoneBox.phoneRequestFocus();
                }
            } else if(v instanceof IReceiptBox){

                IReceiptBox receipt = (IReceiptBox) v;
                // The checks run in order: a non-empty invalid email first, then a non-empty
                // invalid phone, then neither valid. For example, an empty email and a valid phone
                // pass all three checks and are sent.
                if(!receipt.emailIsEmpty() && !receipt.emailIsValid()){
                    receipt.setEmailError(getString(R.string.email_is_wrong));
                    receipt.emailRequestFocus();
                } else if(!receipt.phoneIsEmpty() && !receipt.phoneIsValid()){
                    receipt.setPhoneError(getString(R.string.phone_number_is_wrong));
                    receipt.phoneRequestFocus();
                } else if(!receipt.phoneIsValid() && !receipt.emailIsValid()){
                    Notify.show(this, getString(R.string.enter_email_or_phone_number));
                } else {
                    execute(receipt.getValues());
                }

            }else {
                // Reached when the view with that name is neither contact-box type, so nothing is
                // sent.
                Logger.log("cannot found view by id");
            }
        }
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.receipt);
    }

    @Override
    protected int getLayout() {
        return R.layout.receipt_act;
    }

    @Override
    protected AActivity getActivity() {
        return this;
    }

    @Override
    public void showProgress() {
        // The wait dialog has no title and is closed by WaitAlert.hide in dismissProgress.
        WaitAlert.show(null, getString(R.string.please_wait), getActivity());
    }

    @Override
    public void dismissProgress() {
        WaitAlert.hide();
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        // The payment id comes from the launching intent's extras, not from params.
        String paymentId = getIntent().getExtras().getString(Extras.paymentId);

        // Only a Contact[] argument triggers the request; anything else returns null without
        // calling the service.
        if(params instanceof Contact[]) {
            return new BillService(getApplicationContext()).receipt(paymentId, settings.getDeviceId(),
                    HashStore.getHash(getActivity()), (Contact[]) params);
        }
        return null;
    }

    @Override
    public void successResult(ResponseBase base) {
        Notify.show(getActivity(), getString(R.string.receipt_send_to_queue));
        finishActivity();
    }

    private void finishActivity(){
        // Every exit path, whether a successful send, button2 or the back key, ends with
        // APIResult.success.
        ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
    }

    @Override
    protected Class getClassActivity() {
        return ReceiptActivity.class;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and falls through into the SEARCH case, so both keys return
        // true without reaching super; every other key gets the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishActivity();
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
