/*
 * Entry activity for requests from other apps, routed by intent action to payment, history or
 * receipt screens. onCreate sets unknown_error as the default result and requires the app to be
 * activated with an id, a hash and a PIN. start then checks packageName, an optional
 * four-character PIN against the stored hash, and the payment extras, before opening the matching
 * screen through ViewLocator, or the PIN screen when no PIN was sent. Activation and PIN results
 * put the PIN into the intent and rerun start. Payment and receipt results go back to the caller
 * as a Payment parcel. inProgress, kept in instance state, stops a recreated activity from
 * starting the flow again.
 */
package ru.drarelor.merchant.view.pages.external_api;

import android.content.Intent;
import android.os.Bundle;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.print.Receipt4Print;
import ru.drarelor.merchant.business.domain_external.Payment;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.PaymentTypeConverter;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.SecureBoundActivity;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class ExternalQuery extends SecureBoundActivity {

    /**
     * Set to true only in the payment branch of start, just before a payment or PIN screen is
     * opened.
     */
    private boolean inProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("EQ - onCreate");

        if (savedInstanceState != null) {
            Logger.log(savedInstanceState);
            this.inProgress = savedInstanceState.getBoolean("inProgress", inProgress);
        }

        // Default result, so any exit without an explicit setResult reports unknown_error.
        this.setResult(APIResult.unknown_error.code);

        ((IApp) getApplication()).kill(null);

        if (!inProgress) {

            Logger.log("I gonna start this process...");
            //всегда приложение должно быть активировано
            Settings settings = new Settings(getApplicationContext());
            // Activation is needed when the id or hash is missing or no PIN is set up; the
            // original extras go along, and the outcome returns as activation_result_code.
            if (settings.getString(Settings.Key.Id) == null ||
                    settings.getString(Settings.Key.Hash) == null ||
                    !settings.isSetupPin()) {
                ViewLocator.goToActivation(ExternalQuery.this, getIntent().getExtras(), false);
            } else {
                this.start();
            }
        } else {
            Logger.log("I hate this process... ");
        }
    }

    // копия extras без PIN, чтобы он не попадал в лог
    private static Bundle withoutPin(Bundle extras) {
        if (extras == null) {
            return null;
        }
        // Bundle's copy constructor copies the mappings, so removing Pin from the copy leaves the
        // intent's own extras unchanged.
        Bundle copy = new Bundle(extras);
        copy.remove("Pin");
        return copy;
    }

    private void start() {

        Logger.log(withoutPin(getIntent().getExtras()));

        //всегда должен быть package name
        if (!getIntent().hasExtra("packageName")) {
            // Each early exit returns an intent with an empty bundle and only the status code,
            // then finishes.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            setResult(APIResult.enter_package_name.code, intent);
            finish();
            return;
        }

        //если PIN передан, но не из 4 символов или не совпадает с установленным - сразу exit
        if (getIntent().hasExtra("Pin")) {
            String pin = getIntent().getStringExtra("Pin");
            // The null and length checks run first, so HashStore.check only sees a four-character
            // string; a three-digit PIN fails with pin_wrong without hashing.
            if (pin == null || pin.length() != 4 ||
                    !HashStore.check(pin, new Settings(getApplicationContext()).getEncryptHash())) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                setResult(APIResult.pin_wrong.code, intent);
                finish();
                return;
            }
        }

        PaymentType paymentType = PaymentTypeConverter.get(getIntent().getExtras());
        if (paymentType != null) {
            // The converted type is stored under Extras.paymentType for the screens opened next;
            // when the converter returns null, the intent is left as it was.
            getIntent().putExtra(Extras.paymentType, paymentType);
        }

        if (Actions.PAYMENT_1_0.equals(getIntent().getAction())) {
            // The checks run in the order cash availability, amount, description, and the first
            // one that fails sets the result code.
            if (paymentType != null && PaymentType.cash.equals(paymentType) && !(new Settings(getApplicationContext()).isCashAvailable())) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                setResult(APIResult.cash_payment_not_available.code, intent);
                finish();
            } else if (!getIntent().hasExtra("amount")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                setResult(APIResult.enter_amount.code, intent);
                finish();
            } else if (!getIntent().hasExtra(Extras.desc)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                setResult(APIResult.enter_desc.code, intent);
                finish();
            } else {
                this.inProgress = true;
                if (getIntent().hasExtra("Pin")) {
                    // Fiscalization is skipped only when the caller sets isLocalFiscalization to
                    // true; a missing extra defaults to false, so fiscalization runs.
                    boolean doFiscalization = true;
                    if (getIntent().getBooleanExtra(Extras.isLocalFiscalization, false)) {
                        doFiscalization = false;
                    }
                    if (paymentType != null && PaymentType.cash.equals(paymentType)) {
                        ViewLocator.apiCashPayment(ExternalQuery.this, doFiscalization);
                    } else {
                        ViewLocator.apiPayment(ExternalQuery.this, doFiscalization);
                    }
                } else {
                    // Without a PIN the PIN screen opens; a verified result comes back as
                    // pin_result_code and reruns start with the PIN in the intent.
                    ViewLocator.goToPin2(ExternalQuery.this);
                }
            }
        } else if (Actions.HISTORY_1_0.equals(getIntent().getAction())) {
            if (getIntent().hasExtra("Pin")) {
                // With a PIN, history opens the payment menu and this activity finishes at once.
                ViewLocator.goToPaymentMenu(ExternalQuery.this);
                finish();
            } else {
                ViewLocator.goToPin2(ExternalQuery.this);
            }
        } else if (Actions.GET_RECEIPT.equals(getIntent().getAction())) {
            // Receipt requests always get isLocalFiscalization set to true before routing, and it
            // stays set if start is rerun after the PIN check.
            getIntent().putExtra(Extras.isLocalFiscalization, true);
            if (getIntent().hasExtra("Pin")) {
                ViewLocator.goToGetReceipt4Print(ExternalQuery.this);
            } else {
                ViewLocator.goToPin2(ExternalQuery.this);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        Logger.log("EQ - onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.log("EQ - onResume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.log("EQ - onActivityResult");

        // data can be null, so it is tested here and again in each case before its extras are
        // read.
        if (data != null) {
            Bundle b = data.getExtras();
            Logger.log(withoutPin(b));
        } else {
            Logger.log("data null!");
        }

        switch (requestCode) {

            // результат активации
            case ViewLocator.activation_result_code: {
                // Success with data carries the new PIN into a second start; a cancel becomes
                // cancel_activation; any other code is passed through unchanged.
                if (resultCode == APIResult.success_activation.code && data != null) {
                    getIntent().putExtra("Pin", data.getStringExtra("Pin"));
                    this.start();
                } else if (resultCode == RESULT_CANCELED) {
                    setResult(APIResult.cancel_activation.code);
                    finish();
                } else {
                    setResult(resultCode);
                    finish();
                }
                break;
            }
            // результат оплаты
            case ViewLocator.payment_result_code: {
                Bundle bundle = new Bundle();
                // resultCode is forwarded as is; with data, the Payment uses the returned
                // paymentId and the returned type, falling back to card when it cannot be parsed.
                // Without data the caller gets an empty bundle.
                if (data != null) {
                    Receipt4Print receipt4Print = data.getParcelableExtra("receipt4print");
                    PaymentType paymentType = PaymentTypeConverter.get(data.getExtras());
                    bundle.putParcelable(Extras.payment, new Payment(data.getStringExtra(Extras.paymentId), (paymentType != null) ? paymentType : PaymentType.card, receipt4Print));
                }
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(resultCode, intent);
                finish();
                break;
            }
            // результат получения чека
            case ViewLocator.get_receipt_result_code: {
                Bundle bundle = new Bundle();
                if (data != null) {
                    Receipt4Print receipt4Print = data.getParcelableExtra("receipt4print");
                    PaymentType paymentType = PaymentTypeConverter.get(data.getExtras());
                    // Unlike the payment case, the payment id comes from this activity's own
                    // intent, and the type is passed on even when it is null.
                    bundle.putParcelable(Extras.payment, new Payment(getIntent().getStringExtra(Extras.paymentId), paymentType, receipt4Print));
                }
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(resultCode, intent);
                finish();
                break;
            }
            // результат проверки PIN
            case ViewLocator.pin_result_code: {
                // A verified PIN reruns start; any other code returns this activity's own intent
                // as the result data.
                if (APIResult.pin_verified.code == resultCode && data != null) {
                    getIntent().putExtra("Pin", data.getStringExtra("Pin"));
                    this.start();
                    break;
                } else {
                    setResult(resultCode, getIntent());
                    finish();
                    break;
                }
            }
            default:
                // Unknown request codes are ignored and the activity stays open.
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("EQ - onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("EQ - onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("EQ - onDestroy");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.log("EQ - onSaveInstanceState");
        Logger.log(outState);
        long now = System.currentTimeMillis();
        Logger.log("current " + now);
        outState.putLong("foo", now);
        // inProgress is saved here and read back in onCreate and in onRestoreInstanceState.
        outState.putBoolean("inProgress", inProgress);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.log("EQ - onRestoreInstanceState");
        if (savedInstanceState != null) {
            Logger.log(savedInstanceState);
            // Keeps the current value when the key is absent.
            this.inProgress = savedInstanceState.getBoolean("inProgress", inProgress);
        }
    }

    /**
     * Разрешенные ACTIONS.
     * PAYMENT_1_0 - Инициализация оплаты
     * HISTORY_1_0 - История проводимых операций
     * GET_RECEIPT - Получение чека
     */

    public class Actions {
        /**
         * These strings are compared with the intent action in start; an action matching none of
         * them takes no branch and leaves unknown_error as the result.
         */
        public static final String PAYMENT_1_0 = "ru.drarelor.CALL_FOR_PAYMENT";
        public static final String GET_RECEIPT = "ru.drarelor.CALL_GET_RECEIPT";
        public static final String HISTORY_1_0 = "ru.drarelor.CALL_FOR_HISTORY";
    }
}
