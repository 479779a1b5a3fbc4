/*
 * Handles screen navigation. Each static method builds an Intent for a target activity, usually
 * resolved through the application's IApp intent creator. It then copies or sets extras and starts
 * the target either directly or for a result, and some methods also finish the caller. State
 * passes along a flow in the current activity's own intent: several methods write into
 * activity.getIntent() before delegating, so later steps and copied bundles see those values.
 * Receipt flows run goToNextInPrint, then goToPrintOrSendReceipt, then finActivity. The API entry
 * points build a Def through defaultDef and mark it API3. Every start goes through the logging
 * wrappers, which record the caller chain and the target class.
 */
package ru.drarelor.merchant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.merchant.business.domain.ConfigureResult;
import ru.drarelor.merchant.business.domain.Def;
import ru.drarelor.merchant.business.domain.DoOption;
import ru.drarelor.merchant.business.domain.EnableStatus;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.Requirement;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.utils.PaymentTypeConverter;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.ofd.OFDStatus;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.PaymentsMenuActivity;
import ru.drarelor.merchant.view.components.box.Contact;
import ru.drarelor.merchant.view.pages.bill.NotifyActivity;
import ru.drarelor.merchant.view.pages.bill.RefundActivity;
import ru.drarelor.merchant.view.pages.bill.sign.CheckNonSignedPaymentActivity;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureState;
import ru.drarelor.merchant.view.pages.help.HelpActivity;
import ru.drarelor.merchant.view.pages.print.GenerateReceiptActivity;
import ru.drarelor.merchant.view.pages.print.GenerateReportActivity;
import ru.drarelor.merchant.view.pages.print.PrintZReportActivity;
import ru.drarelor.merchant.view.pages.print.PrintedReceiptType;
import ru.drarelor.merchant.view.pages.reader.CardReaderTestActivity;
import ru.drarelor.merchant.view.pages.reader.ConfigReaderActivity;
import ru.drarelor.merchant.view.pages.report.ShiftReportsActivity;
import ru.drarelor.merchant.view.pages.secure.ChangePinActivity;
import ru.drarelor.merchant.view.pages.secure.RegistrationActivity;
import ru.drarelor.merchant.view.pages.secure.SetupPinActivity;
import ru.drarelor.merchant.view.pages.settings.SettingsActivity;
import ru.drarelor.merchant.view.pages.statistic.StatisticType;

public class ViewLocator {
    /**
     * Request codes passed to startActivityForResult by the methods below. Activation uses 99, the
     * payment, receipt, sign and notify steps use 100, reader configuration uses 101, and the pin
     * screen started by goToPin2 uses 103.
     */
    public final static int activation_result_code = 99;
    public final static int payment_result_code = 100;
    public final static int close_session_result_code = 102;
    public final static int get_receipt_result_code = 102;
    public final static int config_reader_result_code = 101;
    public final static int pin_result_code = 103;

    /**
     * Builds a fresh payment or pin intent from the current one. It copies only packageName,
     * amount, description, payment type and the local-fiscalization flag, so the caller's other
     * extras are left behind. The current intent must carry extras, because the bundle is used
     * without a null check.
     */
    private static Intent updateForExternalQuery(Activity activity, Intent forUpdate) {
        Bundle curIntentExtra = activity.getIntent().getExtras();
        if (curIntentExtra.containsKey("packageName")) {
            forUpdate.putExtra("packageName", curIntentExtra.getString("packageName"));
        }
        // Normalizes the amount to a double, since callers send it as different types. A Double
        // passes through unchanged and a String goes through SystemTools.tryParse. An Integer
        // counts as minor units and is divided by 100.0, so 1550 becomes 15.5. Any other type
        // becomes 0.0, and an absent key leaves the amount out entirely.
        if (curIntentExtra.containsKey("amount")) {
            Object objAmount = curIntentExtra.get("amount");

            Logger.log("class " + objAmount.getClass().getName());
            if (objAmount instanceof Double) {
                forUpdate.putExtra("amount", ((Double) objAmount).doubleValue());
            } else if (objAmount instanceof String) {
                forUpdate.putExtra("amount", SystemTools.tryParse((String) objAmount));
            } else if (objAmount instanceof Integer) {
                forUpdate.putExtra("amount", (Integer) objAmount / 100.0);
            } else {
                Logger.log("Unknown class of amount: " + objAmount.getClass().getName());
                forUpdate.putExtra("amount", 0.0);
            }
            Logger.log("result: " + forUpdate.getDoubleExtra("amount", 0.0));
        }
        if (activity.getIntent().hasExtra(Extras.desc)) {
            forUpdate.putExtra(Extras.desc, activity.getIntent().getStringExtra(Extras.desc));
        }
        // The payment type is derived from the whole bundle by PaymentTypeConverter. It is added
        // only when the converter yields a value, so a null result leaves the new intent without a
        // payment type.
        PaymentType paymentType = PaymentTypeConverter.get(activity.getIntent().getExtras());
        if (null != paymentType) {
            forUpdate.putExtra(Extras.paymentType, paymentType);
        }
        // The flag is read with a default of false, but only after the key is confirmed present,
        // so an absent flag stays absent instead of becoming false.
        if (activity.getIntent().hasExtra(Extras.isLocalFiscalization)) {
            forUpdate.putExtra(Extras.isLocalFiscalization, activity.getIntent().getBooleanExtra(Extras.isLocalFiscalization, false));
        }
        return forUpdate;
    }

    /**
     * Copies only the "Pin" string into the given target intent and returns that same intent. If
     * the current intent has extras but no pin, a null value is still written under the key.
     */
    public static Intent setUpIntent(Intent curIntent, Intent intent) {
        if (curIntent.getExtras() != null) {
            intent.putExtra("Pin", curIntent.getExtras().getString("Pin"));
        }
        return intent;
    }

    public static void goToRegistration(Activity activity) {
        Intent intent = new Intent(activity, RegistrationActivity.class);
        startActivityWithLog(activity, intent);
    }

    /**
     * Besides the statistic type, only packageName is forwarded. The payments list therefore keeps
     * track of an external caller without inheriting the caller's payment extras.
     */
    public static void goToPayments(Activity activity, StatisticType statisticType) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPayments());
        intent.putExtra(Extras.type, statisticType);
        if (activity.getIntent().hasExtra("packageName")) {
            intent.putExtra("packageName", activity.getIntent().getStringExtra("packageName"));
        }

        startActivityWithLog(activity, intent);
    }

    public static void goToPaymentTypeMenu(Activity activity) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPaymentTypeMenu());
        if (activity.getIntent().hasExtra("packageName")) {
            intent.putExtra("packageName", activity.getIntent().getStringExtra("packageName"));
        }

        startActivityWithLog(activity, intent);
    }

    public static void goToPayment(Activity activity, String paymentId, StatisticType statisticType) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPaymentInfo());
        intent.putExtra(Extras.paymentId, paymentId);
        intent.putExtra(Extras.type, statisticType);
        startActivityWithLog(activity, intent);
    }

    /**
     * Builds the same target and extras as goToPayment, plus packageName, but returns the intent
     * for the caller to start. jumpLog is called directly here because no start wrapper runs.
     */
    public static Intent getPayment(Activity activity, String paymentId, StatisticType statisticType) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPaymentInfo());
        intent.putExtra(Extras.paymentId, paymentId);
        intent.putExtra(Extras.type, statisticType);
        if (activity.getIntent().hasExtra("packageName")) {
            intent.putExtra("packageName", activity.getIntent().getStringExtra("packageName"));
        }
        jumpLog(intent);
        return intent;
    }

    /**
     * The next payment step receives the complete current bundle and reports back under
     * payment_result_code.
     */
    public static void goToMakePaymentNext(Activity activity) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getMakePaymentNext());
        intent.putExtras(activity.getIntent().getExtras());
        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    /**
     * The auth screen gets the whole current bundle and answers with the same request code as the
     * payment steps.
     */
    public static void goToAuth(Activity activity) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getAuth());
        intent.putExtras(activity.getIntent().getExtras());
        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    /**
     * Copies every current extra, then sets the payment type to card only when the copied extras
     * have none. The two flags are written only when true, so passing false keeps whatever value
     * the copied extras already held.
     */
    public static void goToCardReader(Activity activity, boolean startReceipt, boolean goHome) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getCardReader());
        intent.putExtras(activity.getIntent().getExtras());
        if (!intent.getExtras().containsKey(Extras.paymentType)) {
            intent.putExtra(Extras.paymentType, PaymentType.card);
        }
        if (startReceipt)
            intent.putExtra("startReceipt", startReceipt);

        if (goHome)
            intent.putExtra(Extras.goHome, goHome);

        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    /**
     * Starts a card payment from explicit values instead of the current extras. A contact of SMS
     * type puts its address under "phone" and one of EMAIL type under "email". A null contact adds
     * neither.
     */
    public static void goToCardReader(Activity activity, Double amount, String desc, boolean startReceipt, Contact contact) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getCardReader());
        intent.putExtra(Extras.paymentType, PaymentType.card);
        intent.putExtra("amount", amount);
        intent.putExtra(Extras.desc, desc);
        if (startReceipt)
            intent.putExtra("startReceipt", startReceipt);
        if (contact != null) {
            if (contact.isType(Contact.Type.SMS))
                intent.putExtra("phone", contact.address);
            if (contact.isType(Contact.Type.EMAIL))
                intent.putExtra("email", contact.address);
        }

        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    public static void goToCatalog(Activity activity) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getCatalog());
        startActivityWithLog(activity, intent);
    }

    /**
     * Forwards the current extras, when present, and the action, so the activation screen sees the
     * same request the caller received. With finish true, the caller closes after the start.
     */
    public static void goToActivation(Activity activity, boolean finish) {
        Intent intent = new Intent();
        intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getActivation());
        Bundle extras = activity.getIntent().getExtras();
        if (null != extras) {
            intent.putExtras(extras);
        }
        intent.setAction(activity.getIntent().getAction());
        startActivityWithLog(activity, intent);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Uses the given bundle instead of the current one and waits for activation_result_code.
     * FLAG_ACTIVITY_FORWARD_RESULT is masked out of the intent's flags before the start.
     */
    public static void goToActivation(Activity activity, Bundle extras, boolean finish) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getActivation());
        intent.setFlags(intent.getFlags() & (~Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        intent.putExtras(extras);
        startActivityForResultWithLog(activity, intent, activation_result_code);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * numOrder is added only when non-null. The caller is finished in every case once the next
     * activation step has started.
     */
    public static void goToActivationNext(Activity activity, String numOrder) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getActivationNext());
        if (null != numOrder)
            intent.putExtra("numOrder", numOrder);
        startActivityWithLog(activity, intent);
        activity.finish();
    }

    public static void goToSign(Activity activity) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getSignatureActivity());
        intent.putExtras(activity.getIntent().getExtras());
        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    /**
     * Builds on the current extras, then writes the given payment id, amount, description, auth
     * code and time. These later puts replace any copied values under the same keys. It also asks
     * for a receipt, a return home and the card payment type, and starts without waiting for a
     * result.
     */
    public static void goToSign(Activity context, String paymentId, double amount, String desc, String authCode, long dateTime, SignatureState state) {
        Intent intent = new Intent(context, ((IApp) context.getApplication()).getIIntentCreator().getSignatureActivity());
        intent.putExtras(context.getIntent().getExtras());
        intent.putExtra(Extras.paymentId, paymentId);
        intent.putExtra("amount", amount);
        intent.putExtra(Extras.desc, desc);
        intent.putExtra(Extras.authCode, authCode);
        intent.putExtra(Extras.dateTime, dateTime);

        intent.putExtra("state", state);

        intent.putExtra("startReceipt", true);
        intent.putExtra(Extras.goHome, true);
        intent.putExtra(Extras.paymentType, PaymentType.card);

        startActivityWithLog(context, intent);
    }

    /**
     * Gathers the values in a separate Bundle and merges it at the end, while canBack goes
     * straight onto the intent. The bundle starts empty and nothing puts a payment type into it
     * first, so the check always adds card.
     */
    public static void goToSign(Activity activity, String paymentId, String authCode, Double amount, boolean startReceipt, boolean goHome, String phone, boolean canBack) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getSignatureActivity());
        Bundle extras = new Bundle();
        intent.putExtra("canBack", canBack);
        extras.putString(Extras.paymentId, paymentId);
        extras.putString(Extras.authCode, authCode);
        // amount must be non-null, because putDouble unboxes the Double.
        extras.putDouble("amount", amount);
        if (startReceipt)
            extras.putBoolean("startReceipt", startReceipt);

        if (goHome)
            extras.putBoolean(Extras.goHome, goHome);

        if (phone != null)
            extras.putString("phone", phone);

        if (!extras.containsKey(Extras.paymentType)) {
            extras.putSerializable(Extras.paymentType, PaymentType.card);
        }
        intent.putExtras(extras);
        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    /**
     * Stores printTerminalReceipt on the caller's own intent, where goToNextInPrint later reads
     * it. The value then travels forward because the main overload copies the current extras.
     */
    public static void goToPrintOrSendReceipt(Activity activity, Boolean goHome, boolean isPrinting, ReceiptType receiptType, FiscalizationType fiscalizationType, boolean startReceipt, boolean printTerminalReceipt) {
        activity.getIntent().putExtra("printTerminalReceipt", printTerminalReceipt);
        goToPrintOrSendReceipt(activity, goHome, isPrinting, receiptType, fiscalizationType, startReceipt);
    }

    /**
     * Stores startReceipt on the current intent in the same way, then delegates with
     * payment_result_code as the request code.
     */
    public static void goToPrintOrSendReceipt(Activity activity, Boolean goHome, boolean isPrinting, ReceiptType receiptType, FiscalizationType fiscalizationType, boolean startReceipt) {
        activity.getIntent().putExtra("startReceipt", startReceipt);
        goToPrintOrSendReceipt(activity, goHome, isPrinting, receiptType, fiscalizationType, payment_result_code);
    }

    /**
     * Routes to the receipt step. All current extras are copied first. Then come receiptType and a
     * fresh timestamp, which replaces any copied dateTime. The fiscalization type is added only
     * when non-null, and goHome is written only when non-null, so null keeps the copied value.
     */
    public static void goToPrintOrSendReceipt(Activity activity, Boolean goHome, boolean isPrinting, ReceiptType receiptType, FiscalizationType fiscalizationType, int resultCode) {
        Logger.log("goToPrintOrSendReceipt - isPrinting " + isPrinting + " - goHome " + goHome);
        Logger.log("goToPrintOrSendReceipt receiptType " + receiptType);
        Logger.log("goToPrintOrSendReceipt fiscalizationType " + fiscalizationType);

        Intent intent = new Intent();

        intent.putExtras(activity.getIntent().getExtras());
        if (goHome != null) {
            intent.putExtra(Extras.goHome, goHome);
        }
        intent.putExtra("receiptType", receiptType);
        intent.putExtra(Extras.dateTime, SystemTools.formatDateTime("dd/MM/yy HH:mm", new Date()));
        if (null != fiscalizationType) {
            intent.putExtra("fiscalization", fiscalizationType);
        }

        // When not printing, and the receipt is neither cash nor a cash refund, the receipt is
        // sent instead of printed. Example: isPrinting false, receiptType terminal and a copied
        // startReceipt of false end the flow through finActivity with success. With startReceipt
        // true, the receipt screen opens instead. Cash receipts always fall into the printing
        // branch, whatever isPrinting says.
        if (!isPrinting
                && !ReceiptType.cash.equals(receiptType) && !ReceiptType.refundCash.equals(receiptType)
                ) {
            // Reads startReceipt from the copied extras, so it reflects what the overloads above
            // wrote onto the caller's intent.
            if (!intent.getBooleanExtra("startReceipt", false)) {
                finActivity(activity, intent, APIResult.success.code);
                return;
            }
            intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getReceipt());
        } else {
            // In the printing branch, the fiscal receipt generator is chosen when any of three
            // tests holds. The first is a registered OFD status with a payment id and no offline
            // payment time. The second is a fiscalization type other than NUN. The third is stored
            // fiscal data for the payment id. Example: OFD not registered, fiscalizationType null
            // and a count of 0 lead to the plain print screen from the intent creator.
            Settings settings = new Settings(activity);

            if ((settings.getOFDRegStatus() == OFDStatus.REGISTERED
                    && (!intent.hasExtra(Extras.offlinePaymentDateTime) && intent.hasExtra(Extras.paymentId)))
                    || (fiscalizationType != null && !FiscalizationType.NUN.equals(fiscalizationType))
                    || FiscalDataProvider.getInstance(activity).getCount(activity.getIntent().getExtras().get(Extras.paymentId)) > 0) {
                intent.setClass(activity, GenerateReceiptActivity.class);
            } else {
                intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPrint(activity));
            }
        }

        // Only the send path with startReceipt false returns early. Every other path reaches this
        // start with the given request code.
        startActivityForResultWithLog(activity, intent, resultCode);
    }

    /**
     * Ends the current screen. The order of the checks matters: an API3 entry point or an external
     * packageName always returns the result to the caller. Only otherwise does a goHome flag send
     * the user to the main menu, and in that case no result is set. The activity must be an
     * AActivity because of the cast.
     */
    public static void finActivity(Activity activity, Intent intent, int code) {
        if (((AActivity) activity).getDef().entryPoint == EntryPoint.API3) {
            activity.setResult(code, intent);
            activity.finish();
        } else if (activity.getIntent().hasExtra("packageName")) {
            activity.setResult(code, intent);
            activity.finish();
        } else if (activity.getIntent().getBooleanExtra(Extras.goHome, false)) {
            goHome(activity);
        } else {
            activity.setResult(code, intent);
            activity.finish();
        }
    }

    /**
     * Opens the receipt generator directly with all current extras and waits for
     * get_receipt_result_code.
     */
    public static void goToGetReceipt4Print(Activity activity) {
        Intent intent = new Intent(activity, GenerateReceiptActivity.class);
        intent.putExtras(activity.getIntent().getExtras());

        startActivityForResultWithLog(activity, intent, get_receipt_result_code);
    }

    /**
     * Picks the report screen from the reportType string. close_shift goes to the close-session
     * DPP screen, x_report to the X report printer and z_report to PrintZReportActivity. Any other
     * value goes to the generic print screen.
     */
    public static void goToPrintReport(Activity activity) {
        PrintedReceiptType printedReceiptType = PrintedReceiptType.fromString(activity.getIntent().getStringExtra(Extras.reportType));
        Intent intent = new Intent();
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null)
            intent.putExtras(bundle);

        if (PrintedReceiptType.close_shift.equals(printedReceiptType)) {
            intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getCloseSessionDPPActivity());
        } else if (PrintedReceiptType.x_report.equals(printedReceiptType)) {
            intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPrintXReport(activity));
        } else if (PrintedReceiptType.z_report.equals(printedReceiptType)) {
            intent.setClass(activity, PrintZReportActivity.class);
        } else {
            intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPrint(activity));
        }

        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    /**
     * The screen shown before the receipt gets the full current bundle and reports under
     * payment_result_code.
     */
    public static void goToReceipt(Activity activity) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getReceiptBefore());
        intent.putExtras(activity.getIntent().getExtras());
        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    public static void goToConfirmCard(Activity activity) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getConfirmCard());
        intent.putExtras(activity.getIntent().getExtras());
        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    /**
     * Takes an AActivity and waits under activation_result_code, so pin setup returns to the
     * activation flow's result handling.
     */
    public static void goToSetupPin(AActivity activity) {
        Intent intent = new Intent(activity, SetupPinActivity.class);
        intent.putExtras(activity.getIntent().getExtras());
        startActivityForResultWithLog(activity, intent, activation_result_code);
    }

    /**
     * The app's kill hook runs with the current activity before the main menu starts.
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing main menu instance in the
     * task, and the caller is finished afterwards.
     */
    public static void goHome(Activity activity) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getMainMenu());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ((IApp) activity.getApplication()).kill(activity);
        startActivityWithLog(activity, intent);
        activity.finish();
    }

    /**
     * Starts from explicit values only, not the current extras, and uses the literal request code
     * 1 instead of a named constant.
     */
    public static void goToRefund(Activity activity, String id, String date, Double amount, String desc, PaymentType paymentType, boolean isEmergency) {
        Intent in = new Intent(activity, RefundActivity.class);
        in.putExtra(Extras.paymentType, paymentType);
        in.putExtra(Extras.paymentId, id);
        in.putExtra(Extras.date, date);
        in.putExtra("amount", amount);
        in.putExtra(Extras.desc, desc);
        in.putExtra(Extras.isEmergency, isEmergency);
        startActivityForResultWithLog(activity, in, 1);
    }

    /**
     * The single-argument form always finishes the caller and sets goHome to true.
     */
    public static void goToPin(Activity activity) {
        goToPin(activity, true);
    }

    /**
     * goHome is set to the value of finishing. It is written after the copied extras, so it
     * replaces any goHome the caller carried.
     */
    public static void goToPin(Activity activity, boolean finishing) {
        Intent intent = new Intent();
        intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPinActivity(activity));
        Bundle curIntentExtra = activity.getIntent().getExtras();
        if (curIntentExtra != null) {
            intent.putExtras(curIntentExtra);
        }
        intent.setAction(activity.getIntent().getAction());
        intent.putExtra(Extras.goHome, finishing);
        startActivityWithLog(activity, intent);
        if (finishing) {
            activity.finish();
        }
    }

    /**
     * Unlike goToPin, the extras come only from updateForExternalQuery, and the caller waits for
     * pin_result_code instead of being finished.
     */
    public static void goToPin2(Activity activity) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPinActivity(activity));
        intent = updateForExternalQuery(activity, intent);
        startActivityForResultWithLog(activity, intent, pin_result_code);
    }

    /**
     * The selected external-query extras go forward, and turningNext records the given flag for
     * the payment screen.
     */
    public static void goToMakePayment(Activity activity, boolean turningNext) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getMakePayment(activity));
        intent = updateForExternalQuery(activity, intent);
        intent.putExtra(Extras.turningNext, turningNext);
        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    /**
     * Deletes the stored payment under the current payment id through PaymentsProvider before
     * opening a new payment screen, so the repeat starts without that record.
     */
    public static void goToRepeatMakePayment(Activity activity) {
        PaymentsProvider.getInstance(activity).delete(activity.getIntent().getStringExtra(Extras.paymentId));
        goToMakePayment(activity);
    }

    public static void goToMakePayment(Activity activity) {
        goToMakePayment(activity, false);
    }

    /**
     * Removes the previous amount and description from the current intent, because
     * updateForExternalQuery reads them there and would carry them into the new payment. The other
     * two removals take the old payment and receipt types off this intent. goHome is set on the
     * current intent, not the new one, since updateForExternalQuery copies only its listed keys.
     */
    public static void goToMakeNewPayment(Activity activity) {
        activity.getIntent().removeExtra("amount");
        activity.getIntent().removeExtra(Extras.desc);
        activity.getIntent().removeExtra(Extras.paymentType);
        activity.getIntent().removeExtra("receiptType");
        activity.getIntent().putExtra(Extras.goHome, true);
        goToMakePayment(activity, false);
    }

    /**
     * Only packageName is forwarded, as in goToPaymentTypeMenu.
     */
    public static void goToPaymentMenu(Activity activity) {
        Intent intent = new Intent(activity, PaymentsMenuActivity.class);
        if (activity.getIntent().hasExtra("packageName")) {
            intent.putExtra("packageName", activity.getIntent().getStringExtra("packageName"));
        }
        startActivityWithLog(activity, intent);
    }

    public static void goToSettings(Activity activity) {
        startActivityWithLog(activity, new Intent(activity, SettingsActivity.class));
    }

    public static void goToHelp(Activity activity) {
        startActivityWithLog(activity, new Intent(activity, HelpActivity.class));
    }

    public static void goToChangePin(Activity activity) {
        startActivityWithLog(activity, new Intent(activity, ChangePinActivity.class));
    }

    /**
     * The caller chooses the request code, so the calendar result can be told apart from other
     * results on the same screen.
     */
    public static void goToCalendar(Activity activity, int resultCode) {
        Intent in = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getCalendar());
        startActivityForResultWithLog(activity, in, resultCode);
    }

    public static void goToNotify(Activity activity) {
        Intent intent = new Intent(activity, NotifyActivity.class);
        intent.putExtras(activity.getIntent().getExtras());
        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    /**
     * canBack is written after the copied bundle, so it replaces any copied value. The screen
     * reports under config_reader_result_code.
     */
    public static void goToConfigReader(Activity activity, boolean canBack) {
        Intent intent = new Intent();
        intent.setClass(activity, ConfigReaderActivity.class);
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null)
            intent.putExtras(bundle);

        intent.putExtra("canBack", canBack);

        startActivityForResultWithLog(activity, intent, config_reader_result_code);
    }

    /**
     * Reuses the given intent with a new target class, so all its extras carry over. The caller is
     * then finished, which replaces the screen with the new one.
     */
    public static void refresh(Activity activity, Intent intent, Class<?> aClass) {
        intent.setClass(activity, aClass);
        startActivityWithLog(activity, intent);
        activity.finish();
    }

    /**
     * Changes the given intent in place: its target becomes the setup print screen and deviceModel
     * is removed, so the started intent carries no device model.
     */
    public static void goToConfigECR(Activity activity, Intent intent) {
        intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getSetupPrintActivity());
        intent.removeExtra(Extras.deviceModel);
        startActivityWithLog(activity, intent);
    }

    /**
     * Reuses and changes the activity's own intent. Later reads of getIntent in the caller see the
     * new target class and the WISEPAD device model.
     */
    public static void goToConfigReader(Activity activity) {
        Intent intent = activity.getIntent();
        intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getSetupPrintActivity());
        intent.putExtra(Extras.deviceModel, DeviceModel.WISEPAD);
        startActivityWithLog(activity, activity.getIntent());
    }

    public static void goToConfigDpp250(Activity activity, Intent intent) {
        intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getSetupDpp250Activity());
        startActivityWithLog(activity, intent);
    }

    /**
     * Changes the given intent's target and waits under get_receipt_result_code.
     */
    public static void goToCloseSessionECR(Activity activity, Intent intent) {
        intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getCloseSessionFPActivity());
        startActivityForResultWithLog(activity, intent, get_receipt_result_code);
    }

    /**
     * Marks the current intent as a close-shift report and sends it to GenerateReportActivity.
     * Because the current intent itself is started, all of the caller's extras go along.
     */
    public static void goToCloseSessionDPP(Activity activity) {
        Intent intent = activity.getIntent();
        intent.putExtra(Extras.reportType, PrintedReceiptType.close_shift.toString());
        intent.setClass(activity, GenerateReportActivity.class);
        startActivityWithLog(activity, intent);
    }

    public static void goToPayByCash(Activity activity, Intent intent) {
        intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPaymentByCash());
        intent.putExtra(Extras.paymentType, PaymentType.cash);
        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    public static void goToShiftReports(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ShiftReportsActivity.class);
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null)
            intent.putExtras(bundle);
        startActivityWithLog(activity, intent);
    }

    /**
     * Stores the Date object under dateTime, unlike goToPrintOrSendReceipt, which writes a
     * formatted string under the same key. The current intent is changed and started as is.
     */
    public static void goToPrintZReport(Activity activity, Date date) {
        Intent intent = activity.getIntent();
        intent.putExtra(Extras.dateTime, date);
        intent.putExtra(Extras.reportType, PrintedReceiptType.z_report.toString());
        intent.setClass(activity, GenerateReportActivity.class);
        startActivityWithLog(activity, intent);
    }

    /**
     * Same handling of the current intent as the Z report. With a registered OFD status the X
     * report goes through GenerateReportActivity; otherwise it goes straight to the intent
     * creator's X report printer.
     */
    public static void goToPrintXReport(Activity activity, Date date) {
        Intent intent = activity.getIntent();

        intent.putExtra(Extras.dateTime, date);
        intent.putExtra(Extras.reportType, PrintedReceiptType.x_report.toString());

        if (new Settings(activity).getOFDRegStatus() == OFDStatus.REGISTERED) {
            intent.setClass(activity, GenerateReportActivity.class);
        } else {
            intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPrintXReport(activity));
        }
        startActivityWithLog(activity, intent);
    }

    /**
     * Decides the step after a receipt has been handled. Payment type, fiscalization type,
     * startReceipt and printTerminalReceipt are all read from the current intent, where earlier
     * steps stored them.
     */
    public static void goToNextInPrint(Activity activity, boolean canPrintTerminalReceipt, boolean isRefund, ReceiptType receiptType) {
        PaymentType paymentType = (PaymentType) activity.getIntent().getSerializableExtra(Extras.paymentType);
        FiscalizationType fiscalizationType = (FiscalizationType) activity.getIntent().getSerializableExtra("fiscalization");
        // After a terminal receipt, the send path follows with isPrinting false and a null receipt
        // type. goToPrintOrSendReceipt treats null as non-cash, so it either ends the flow or
        // opens the receipt screen, depending on startReceipt.
        if (ReceiptType.terminal.equals(receiptType)) {
            Logger.log("go to send receipt...");
            ViewLocator.goToPrintOrSendReceipt(activity,
                    true,
                    false,
                    null,
                    fiscalizationType,
                    activity.getIntent().getBooleanExtra("startReceipt", false));
        } else if (canPrintTerminalReceipt
                && !isRefund
                && paymentType != null
                && PaymentType.card.equals(paymentType)
                && activity.getIntent().getBooleanExtra("printTerminalReceipt", false)) {
            Logger.log("go to print terminal receipt...");
            ViewLocator.goToPrintOrSendReceipt(activity,
                    true,
                    canPrintTerminalReceipt,
                    ReceiptType.terminal,
                    fiscalizationType,
                    activity.getIntent().getBooleanExtra("startReceipt", false));
        } else if (activity.getIntent().getBooleanExtra("printTerminalReceipt", false) && !canPrintTerminalReceipt) {
            Logger.log("go to send receipt...");
            ViewLocator.goToPrintOrSendReceipt(activity,
                    true,
                    false,
                    null,
                    fiscalizationType,
                    activity.getIntent().getBooleanExtra("startReceipt", false));
        } else {
            // Otherwise the current intent itself is returned as the result with the success code.
            Logger.log("go out...");
            finActivity(activity, activity.getIntent(), APIResult.success.code);
        }
    }

    /**
     * Waits under the caller's request code so the scan result can be matched to its use.
     */
    public static void goToQRCodeScan(Activity activity, int requestCode) {
        startActivityForResultWithLog(activity, new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getQRCodeScanActivity()), requestCode);
    }

    /**
     * Passes the whole current bundle on and finishes the caller, so the check screen replaces it.
     */
    public static void goToCheckNonSignedPayment(Activity activity) {
        startActivityWithLog(activity, new Intent(activity, CheckNonSignedPaymentActivity.class).putExtras(activity.getIntent().getExtras()));
        activity.finish();
    }

    /**
     * Forwards all current extras and adds a Def built from settings. The Def is marked API3,
     * cash, and Do or DoNot fiscalization, and API3 is the entry point finActivity checks first.
     * turningNext is set to true.
     */
    public static void apiCashPayment(Activity activity, boolean doFiscalization) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getMakePayment(activity));
        intent.putExtras(activity.getIntent().getExtras());
        Context context = activity.getApplicationContext();
        Def def = defaultDef(context);
        def.entryPoint = EntryPoint.API3;
        def.paymentType = PaymentType.cash;
        def.fiscalization = doFiscalization ? DoOption.Do : DoOption.DoNot;
        intent.putExtra("def", def);
        Logger.log("Def: " + def);
        intent.putExtra(Extras.turningNext, true);
        startActivityForResultWithLog(activity, intent, payment_result_code);
    }

    /**
     * Card counterpart of apiCashPayment: the card reader is the target and no turningNext flag is
     * added.
     */
    public static void apiPayment(Activity activity, boolean doFiscalization) {
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getCardReader());
        intent.putExtras(activity.getIntent().getExtras());
        Context context = activity.getApplicationContext();
        Def def = defaultDef(context);
        def.entryPoint = EntryPoint.API3;
        def.paymentType = PaymentType.card;
        def.fiscalization = doFiscalization ? DoOption.Do : DoOption.DoNot;
        intent.putExtra("def", def);
        Logger.log("Def: " + def);
        startActivityForResultWithLog(activity, intent, ViewLocator.payment_result_code);
    }

    /**
     * Builds a card payment only from the arguments, so nothing from the current intent is copied.
     */
    public static void apiPayment(Activity activity, int requestCode, String packageName, String pin, int amount, int vat, String desc, String descFull, String phone, String email, boolean getPayInfo, boolean doFiscalization) {
        Logger.log("ViewLocator - apiPayment - " + doFiscalization);
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getCardReader());
        Context context = activity.getApplicationContext();
        Def def = defaultDef(context);
        def.entryPoint = EntryPoint.API3;
        def.paymentType = PaymentType.card;
        def.fiscalization = doFiscalization ? DoOption.Do : DoOption.DoNot;
        intent.putExtra("def", def);
        Logger.log("Def: " + def);
        intent.putExtra("packageName", packageName);
        // amount comes in minor units: 12345 becomes 123.45.
        intent.putExtra("amount", amount / 100.);
        // vat / 10 is integer division: 200 gives 20, and 205 also gives 20 because the remainder
        // is dropped.
        intent.putExtra("vat", vat / 10);
        intent.putExtra(Extras.desc, desc);
        intent.putExtra(Extras.descfull, descFull);
        intent.putExtra(Extras.paymentType, PaymentType.card);
        // isLocalFiscalization is the inverse of doFiscalization. The same pin is stored under
        // both "Pin" and "Pin2".
        intent.putExtra(Extras.isLocalFiscalization, !doFiscalization);
        intent.putExtra("Pin", pin);
        intent.putExtra("Pin2", pin);

        // phone and email are added only when non-null, so absent contacts leave no keys.
        if (phone != null)
            intent.putExtra("phone", phone);
        if (email != null)
            intent.putExtra("email", email);
        // Asks for a receipt and sets goHome to false. With the API3 entry point, finActivity
        // returns a result either way.
        intent.putExtra("startReceipt", true);
        intent.putExtra(Extras.goHome, false);
        intent.putExtra(Extras.turningNext, true);
        startActivityForResultWithLog(activity, intent, requestCode);
    }

    /**
     * Cash counterpart of the full apiPayment. It uses the same amount and vat conversions but
     * adds no contacts, no startReceipt and no goHome.
     */
    public static void apiCashPayment(Activity activity, int requestCode, String packageName, String pin, int amount, int vat, String desc, String descFull, boolean getPayInfo, boolean doFiscalization) {
        Logger.log("ViewLocator - apiCashPayment - " + doFiscalization);
        Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getMakePayment(activity));
        Context context = activity.getApplicationContext();
        Def def = defaultDef(context);
        def.entryPoint = EntryPoint.API3;
        def.paymentType = PaymentType.cash;
        def.fiscalization = doFiscalization ? DoOption.Do : DoOption.DoNot;
        intent.putExtra("def", def);
        Logger.log("Def: " + def);
        intent.putExtra("packageName", packageName);
        intent.putExtra("amount", amount / 100.);
        intent.putExtra("vat", vat / 10);
        intent.putExtra(Extras.desc, desc);
        intent.putExtra(Extras.descfull, descFull);
        intent.putExtra(Extras.paymentType, PaymentType.cash);
        intent.putExtra(Extras.isLocalFiscalization, !doFiscalization);
        intent.putExtra("Pin", pin);
        intent.putExtra("Pin2", pin);
        intent.putExtra(Extras.turningNext, true);
        startActivityForResultWithLog(activity, intent, requestCode);
    }

    /**
     * Writes everything onto the current intent, because goToPrintOrSendReceipt copies the current
     * extras. Keys set by an earlier call stay in place when a later call passes null for them.
     */
    public static void apiCancelPayment(Activity activity, int requestCode, String packageName, Integer id, int amount, String offlinePaymentNumber, Serializable offlinePaymentDateTime, ReceiptType receiptType, PaymentType paymentType) {
        Logger.log("ViewLocator - apiCancelPayment. PaymentType " + paymentType);
        Logger.log("ViewLocator - apiCancelPayment. ReceiptType " + receiptType);
        Context context = activity.getApplicationContext();
        Def def = defaultDef(context);
        def.entryPoint = EntryPoint.API3;
        def.paymentType = PaymentType.card;
        def.fiscalization = DoOption.Do;
        activity.getIntent().putExtra("def", def);
        Logger.log("Def: " + def);
        activity.getIntent().putExtra("packageName", packageName);
        if (offlinePaymentNumber != null) {
            activity.getIntent().putExtra(Extras.offlineNumber, offlinePaymentNumber);
        }
        if (offlinePaymentDateTime != null) {
            activity.getIntent().putExtra(Extras.offlinePaymentDateTime, offlinePaymentDateTime);
        }
        // refundSum comes from minor units: 5000 becomes 50.0.
        activity.getIntent().putExtra("refundSum", amount / 100.);
        // The integer id is stored as a string, matching the string payment ids used elsewhere. A
        // null id leaves any earlier id in place.
        if (id != null)
            activity.getIntent().putExtra(Extras.paymentId, String.valueOf(id));
        activity.getIntent().putExtra(Extras.paymentType, paymentType);
        // isPrinting is true, so the printing branch always runs. The fiscalization type is null,
        // so the routing depends on a registered OFD status with a payment id and no offline time,
        // or on stored fiscal data for the id.
        goToPrintOrSendReceipt(activity, true, true, receiptType, null, requestCode);
    }

    /**
     * Opens CardReaderTestActivity with an API3 card Def. fiscalization is not set, so the Def
     * keeps whatever value defaultDef gave it.
     */
    public static void apiOpen(Activity activity, int requestCode, String packageName, String pin) {
        Logger.log("ViewLocator - apiPayment");
        Intent intent = new Intent(activity, CardReaderTestActivity.class);
        Context context = activity.getApplicationContext();
        Def def = defaultDef(context);
        def.entryPoint = EntryPoint.API3;
        def.paymentType = PaymentType.card;
        intent.putExtra("def", def);
        intent.putExtra("packageName", packageName);
        intent.putExtra("Pin", pin);
        intent.putExtra("Pin2", pin);
        startActivityForResultWithLog(activity, intent, requestCode);
    }

    /**
     * Takes a Context, so any context able to start activities can be used. The caller chain is
     * logged before the start.
     */
    private static void startActivityWithLog(Context activity, Intent intent) {
        jumpLog(intent);
        activity.startActivity(intent);
    }

    /**
     * Logs the caller chain and the full extras bundle, then starts for a result under the given
     * request code.
     */
    private static void startActivityForResultWithLog(Activity activity, Intent intent, int requestCode) {
        jumpLog(intent);
        Logger.log(intent.getExtras());
        Logger.log("ok");

        activity.startActivityForResult(intent, requestCode);
    }

    // Logs the chain of the app's own callers that led to this navigation, followed by the target class
    private static void jumpLog(Intent intent) {
        // The walk begins at index 4 to pass over the innermost frames of this logging path. It
        // stops at the first frame whose class name does not start with "ru.", so platform frames
        // end the chain.
        StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
        StringWriter sw = new StringWriter();
        for (int i = 4; i < stacktrace.length; i++) {
            if (!stacktrace[i].getClassName().startsWith("ru.")) {
                break;
            }
            sw.write(stacktrace[i].getMethodName());
            sw.write("(");
            sw.write(stacktrace[i].getClassName());
            sw.write(":");
            sw.write("" + stacktrace[i].getLineNumber());
            sw.write(")-");
        }
        sw.write("->");
        // getComponent is used without a null check. Each caller sets a target class before
        // logging.
        sw.write(intent.getComponent().getClassName());
        Logger.log(sw.toString());
    }

    /**
     * Starts from Def.defaults and then overwrites fields from DefaultValue and Settings. Each
     * boolean maps to an enum: true gives Mandatory, Configured or Enabled, and false gives
     * Optional, NotConfigured or Disabled.
     */
    public static Def defaultDef(Context context) {
        Settings settings = new Settings(context);
        Def def = Def.defaults(context);
        def.appFiscalizationCard = DefaultValue.isEcrWithCardRequired(context) ? Requirement.Mandatory : Requirement.Optional;
        def.appFiscalizationCash = DefaultValue.isEcrWithCashRequired(context) ? Requirement.Mandatory : Requirement.Optional;
        def.appCash = DefaultValue.isCashAvailable(context) ? Requirement.Mandatory : Requirement.Optional;
        def.readerType = ReaderType.valueOf(settings.getReaderType());
        def.ofdRegistrationStatus = settings.getOFDRegStatus();
        def.frConfigured = settings.isFprintConfigured() ? ConfigureResult.Configured : ConfigureResult.NotConfigured;
        def.printerConfigured = settings.isDpp250Configured() ? ConfigureResult.Configured : ConfigureResult.NotConfigured;
        def.delayedSignature = settings.isDelayedSignatureEnabled() ? EnableStatus.Enabled : EnableStatus.Disabled;
        def.fiscalizationRequired = settings.isFiscalizationRequired() ? EnableStatus.Enabled : EnableStatus.Disabled;
        // ofdMode is read from a second, newly created Settings instance instead of the one
        // created above.
        def.ofdMode = new Settings(context).getAppMode();
        return def;
    }
}
