/*
 * Serves requests that other apps send to this activity by intent action, and always answers with
 * a result intent built by ResultConverter before finishing. Version, last-error and
 * parameter-table queries are answered at once. Every other action first needs an activated
 * device, a set-up PIN, a PackageName extra and a matching four-digit SecureCode. After that, the
 * action either opens another screen through ViewLocator, whose answer returns in
 * onActivityResult, or runs service requests through execute, which sendToService carries out and
 * successResult, errorResult or faultResult finish. The inProgress flag and the saved request
 * fields let a recreated activity resume a chained flow instead of starting it again.
 */
package ru.drarelor.merchant.view.pages.external_api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.drarelor.api.APICancelPaymentResult;
import ru.drarelor.api.APIErrorResult;
import ru.drarelor.api.APIGetParametersResult;
import ru.drarelor.api.APIPaymentResult;
import ru.drarelor.api.APIResult;
import ru.drarelor.api.APIReturnPaymentResult;
import ru.drarelor.api.APISettlementResult;
import ru.drarelor.api.APIViewPaymentResult;
import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.Refund;
import ru.drarelor.merchant.business.domain.bill.RefundResponse;
import ru.drarelor.merchant.business.domain.bill.VoidResponse;
import ru.drarelor.merchant.business.domain.statistic.Payment;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailApi3;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponseApi3;
import ru.drarelor.merchant.business.domain.statistic.ReceiptTextApi3;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponseApi3;
import ru.drarelor.merchant.business.domain.statistic.ReturnDetailApi3;
import ru.drarelor.merchant.business.domain.statistic.StatisticResponse;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.business.services.StatisticsService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.LocaleTools;
import ru.drarelor.merchant.utils.PaymentTypeConverter;
import ru.drarelor.merchant.utils.ReceiptTypeConverter;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.ofd.OFDRegStatusService;
import ru.drarelor.merchant.utils.bg.settings.SyncSettingsService;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.pages.statistic.StatisticType;

/**
 * Uses a waiting layout and logs instead of showing progress, so the screen only stays up while a
 * screen it started or a service request is pending.
 */
public class ExternalQueryProvider extends AAsyncActivity
{
	/**
	 * Request codes passed as the first argument to execute, which sendToService reads back as
	 * params[0] to pick a service call. The 30x codes look up a single operation, and the 40x
	 * codes load history or change a payment. They are a separate set from the API3_ codes, which
	 * are activity request codes.
	 */
	public static final int
			REQ_VIEW_PAYMENT = 301, //запрос информации о транзакции
			REQ_VIEW_CASH_PAYMENT = 302, //запрос информации об оплате наличными
			REQ_VIEW_REFUND_PAYMENT = 303, //запрос информации о возврате по транзакции
			REQ_VIEW_REFUND_CASH_PAYMENT = 304, //запрос информации о возврате наличными
			REQ_HISTORY_APPROVED = 401, //операция оплата картой
			REQ_HISTORY_REFUNDS = 402, //операция возврат картой
			REQ_HISTORY_CASH_APPROVED = 403, //операция оплата наличными
			REQ_HISTORY_CASH_REFUNDS = 404, //операция возврат наличными
			REQ_CANCEL_PAYMENT = 405, //запрос на отмену операции картой
			REQ_RETURN_PAYMENT = 406, //запрос на возврат по операции картой
			REQ_RETURN_CASH_PAYMENT = 407; //запрос на возврат операции оплаты наличными

	/**
	 * Set to true just before an operation is dispatched and cleared when a result is returned.
	 * successResult and errorResult reject callbacks while it is false, and create() does not
	 * start a new operation when a restored value is true.
	 */
	private boolean inProgress = false;
	/**
	 * The extras of the incoming intent, kept so later steps can read them again (successResult
	 * calls getAmount on it) and written to the saved state.
	 */
	private Bundle requestBundle;
	private String action, packageName;

	/**
	 * Amount in hundredths as produced by getAmount, used by the view-payment and cancel lookups;
	 * zero or less means no amount was given.
	 */
	private int amount;
	/**
	 * Null means no usable payment id was given; a missing or non-positive Payment extra is mapped
	 * to null when a request is parsed.
	 */
	private Integer paymentId;
	/**
	 * One text per settlement category; null means that category's history answer has not arrived
	 * yet, and the report is built only when all four are non-null.
	 */
	private String settlementCard, settlementCardRefunds, settlementCash, settlementCashRefunds;
	/**
	 * Category totals in hundredths, reset to 0 before the four history requests are sent.
	 */
	private Integer settlementCardSum, settlementCardRefundsSum, settlementCashSum, settlementCashRefundsSum;

	/**
	 * Built in onActivityResult when a payment screen returns a payment id; it may later receive
	 * the payment details, and errorResult returns it even when the details lookup fails.
	 */
	private APIPaymentResult paymentResult;
	/**
	 * Created up front so the cancel and return branches of onActivityResult always have an object
	 * to convert, even if successResult never replaced it.
	 */
	private APICancelPaymentResult cancelPaymentResult = new APICancelPaymentResult();
	private APIReturnPaymentResult returnPaymentResult = new APIReturnPaymentResult();

	private String rrn;
	/**
	 * doFiscalization is true unless FiscalizationFlag is 1; offlineSignature records whether the
	 * payment screen returned an offlineSignatureFlag extra.
	 */
	private boolean doFiscalization, offlineSignature;
	/**
	 * True unless GetPayInfo is 2; when false, payment and refund flows skip the follow-up details
	 * request.
	 */
	private boolean getPayInfo;

	/**
	 * Keys under which the fields below are written in onSaveInstanceState and read back in
	 * onRestoreInstanceState; a renamed key must be changed in both places.
	 */
	private static final String
			paymentIdExtra = "paymentId",
			doFiscalizationExtra = "doFiscalization",
			getPayInfoExtra = "getPayInfo",
			cancelPaymentResultExtra = "cancelPaymentResult",
			returnPaymentResultExtra = "returnPaymentResult",
			offlineSignatureExtra = "offlineSignature";

	private final String 	inProgressExtra = "inProgress",
							requestBundleExtra = "requestBundle",
							actionExtra = "action",
							packageNameExtra = "packageName";

	/**
	 * Activity request codes given to ViewLocator when a screen is opened; onActivityResult picks
	 * its branch by comparing the returned requestCode with these values.
	 */
	public static final int API3_PAYMENT = 201;
	public static final int API3_CASH_PAYMENT = 202;
	public static final int API3_CANCEL_PAYMENT = 203;
	public static final int API3_RETURN_PAYMENT = 204;
	public static final int API3_OPEN = 205;

	/**
	 * The result is set to RESULT_CANCELED first, so a caller still receives a cancel if the
	 * activity finishes before any other result is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.log("EQP - onCreate");
		setResult(RESULT_CANCELED);
		super.onCreate(savedInstanceState);

		// Reads the saved fields back as soon as creation is done, rather than waiting for the
		// framework's own later restore callback.
		onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Picks the handler for the intent action. The three query actions need no activation and no
	 * PIN. Every other action is checked for activation and then handed to start().
	 */
	@Override
	protected void create() {

		action = getIntent().getAction();
		Logger.log("EQP action "+ action);

		// A restored inProgress of true means an operation was already running before recreation,
		// so nothing is started and the pending callback is awaited.
		if (!inProgress) {
		Logger.log("I gonna start this process...");
		((IApp) getApplication()).kill(null);

			// The query actions finish the activity on their own, whatever the activation state.
			switch (action){
				case "ru.drarelor.GET_LAST_ERROR":
					getLastError();
					break;

				case "ru.drarelor.GET_VERSION":
					getVersion();
					break;
				case "ru.drarelor.GET_PARAMETERS":
					getParameters();
					break;

				default:
					Settings settings = new Settings(getApplicationContext());
					// The device counts as activated only when an Id, a Hash and a set-up PIN are
					// all present in Settings.
					if (settings.getString(Settings.Key.Id) == null || settings.getString(Settings.Key.Hash) == null || !settings.isSetupPin())
					{
						// Depending on this setting, the caller is sent to the activation screen
						// with the original extras, or it receives need_activation right away.
						if (DefaultValue.isErrorCorrectionInApp(getApplicationContext())) {
							ViewLocator.goToActivation(this, getIntent().getExtras(), false);
						}else {
							returnError(APIResult.need_activation);
						}
					}
					else
					{
						start();
					}
					break;
			}

		} else {
			Logger.log("Raise from hell... ");
		}
	}

	/**
	 * Reads the Amount extra in hundredths. A Double is taken as whole units, multiplied by 100
	 * and rounded, so 150.75 gives 15075. An Integer is taken as hundredths already, so 15075
	 * stays 15075. A missing extra or any other type gives 0, which callers treat as no amount.
	 */
	private int getAmount(Bundle requestBundle) {
		Object sumObj = requestBundle.get("Amount");
		return sumObj instanceof Double? (int)Math.round(100. * (Double)sumObj): sumObj instanceof Integer? (Integer)sumObj : 0;
	}

	/**
	 * Runs the shared checks in a fixed order: locale, package name, then PIN. Each failure
	 * returns an error and stops. Only after all the checks pass does it store the PIN and
	 * dispatch the action.
	 */
	private void start() {
		Logger.log("EQP - start");
		Logger.log(getIntent().getExtras());

		if (getIntent().hasExtra("Locale")){
			String locale = getIntent().getStringExtra("Locale");
			Logger.log("EQP - setup locale [" + locale + "]");

			// A Locale value that cannot be resolved or applied ends the request with
			// unknown_error, carrying the exception message.
			try {
				Locale newLocale = LocaleTools.getLocale(locale);
				LocaleTools.setup(getActivity(), newLocale);

			} catch (Exception e) {
				Logger.log("EQP - error define locale ");
				Logger.log(e);
				returnError(new APIResult(APIResult.unknown_error.code, e.getMessage()));
				return;
			}
		}
		if (!getIntent().hasExtra("PackageName"))
		{
			Logger.log("EQP - no packageName");
			returnError(APIResult.enter_package_name);
			return;
		}
		else
		{
			// requestBundle is assigned only here, so every handler called from the switch below
			// can rely on it being set.
			requestBundle = getIntent().getExtras();
			packageName = requestBundle.getString("PackageName");
		}

		if (!getIntent().hasExtra("SecureCode")) {
			Logger.log("EQP - no pin");
			returnError(APIResult.pin_wrong);
			return;
		}

		String pin = getIntent().getStringExtra("SecureCode");
		// The PIN must be exactly four characters and must match the stored encrypted hash; a
		// missing PIN and a wrong PIN both give pin_wrong.
		if (pin == null || pin.length() != 4 || !HashStore.check(pin, new Settings(getApplicationContext()).getEncryptHash())) {
			Logger.log("EQP - wrong pin");
			returnError(APIResult.pin_wrong);
			return;
		}

		// The verified PIN is stored with setUpPin before any operation runs, so later steps can
		// rely on it.
		setUpPin(pin);

		// Action strings not listed here end the request with unknown_error.
		switch (action) {
			case "ru.drarelor.PAYMENT":
			case "ru.drarelor.CASH_PAYMENT":
				payment(action, pin);
				break;

			case "ru.drarelor.RETURN_PAYMENT":
				returnPayment();
				break;

			case "ru.drarelor.RETURN_CASH_PAYMENT":
				returnCashPayment();
				break;

			case "ru.drarelor.CANCEL_PAYMENT":
				cancelPayment();
				break;

			case "ru.drarelor.VIEW_PAYMENT":
				viewPayment();
				break;

			case "ru.drarelor.SETTLEMENT":
				settlement();
				break;

			case "ru.drarelor.OPEN":
				open(pin, packageName);
				break;

			case "ru.drarelor.CLOSE":
				close();
				break;

			default:
				Logger.log("EQP - unknown action " + action);
				returnError(APIResult.unknown_error);
				return;
		}
	}

	/**
	 * Checks a card or cash payment request, then opens the matching payment screen. Validation
	 * runs in this order: cash availability (cash only), a positive amount, a non-negative VAT
	 * rate, a description, and then the optional phone and email. The screen's answer comes back
	 * to onActivityResult under API3_PAYMENT or API3_CASH_PAYMENT.
	 */
	private void payment(String action, String pin){
		if ("ru.drarelor.CASH_PAYMENT".equals(action) && !new Settings(getApplicationContext()).isCashAvailable()) {
			returnError(APIResult.cash_payment_not_available);
			return;
		}

		int sum = getAmount(requestBundle);
		if (sum <= 0)
		{
			Logger.log("PAYMENT - no amount");
			returnError(APIResult.enter_amount);
			return;
		}

		// A missing ValueAddedTaxRate defaults to 0, which is accepted; only negative values are
		// rejected.
		int vat = requestBundle.getInt("ValueAddedTaxRate", 0);
		if (vat < 0)
		{
			returnError(APIResult.error_not_enough_parameters);
			return;
		}

		String description = (requestBundle.containsKey("Description")?requestBundle.getString("Description"):"");
		String fullDescription = (requestBundle.containsKey("FullDescription")?requestBundle.getString("FullDescription"):"");

		// ReceiptNumber is used only when Description is empty. A Description of " " has length 1,
		// so it is kept, trimmed to empty, and then rejected with enter_desc.
		if (description.length() < 1 && requestBundle.containsKey("ReceiptNumber"))
			description = requestBundle.getString("ReceiptNumber");

		description = description.trim();
		if (description.length() < 1)
		{
			returnError(APIResult.enter_desc);
			return;
		}

		// Phone and Email are optional, but when present each must pass its SystemTools check;
		// only the card payment screen receives them.
		String phone = null;
		if (requestBundle.containsKey("Phone")) {
			phone = requestBundle.getString("Phone");

			if (!SystemTools.checkPhone(phone)) {
				returnError(APIResult.enter_phone_number);
				return;
			}
		}

		String email = null;
		if (requestBundle.containsKey("Email")) {
			email = requestBundle.getString("Email");

			if (!SystemTools.checkEmail(email)) {
				returnError(APIResult.enter_email);
				return;
			}
		}


		// FiscalizationFlag == 1 disables fiscalization
		doFiscalization = true;
		if (requestBundle.containsKey("FiscalizationFlag") &&
			requestBundle.getInt("FiscalizationFlag") == 1)
			doFiscalization = false;

		// GetPayInfo == 2 disables loading of payment details
		getPayInfo = true;
		if(requestBundle.containsKey("GetPayInfo") &&
		   requestBundle.getInt("GetPayInfo") == 2)
			getPayInfo = false;

		// Set before the screen opens so that the returning callbacks are accepted.
		inProgress = true;

		if ("ru.drarelor.PAYMENT".equals(action))
			ViewLocator.apiPayment(this, API3_PAYMENT, packageName, pin, sum, vat, description, fullDescription, phone, email,getPayInfo, doFiscalization);
		else
			ViewLocator.apiCashPayment(this, API3_CASH_PAYMENT, packageName, pin, sum, vat, description, fullDescription, getPayInfo, doFiscalization);
	}

	/**
	 * Checks a cash refund request and sends it to the cash refund service. It needs a non-empty
	 * reason (or a ReceiptNumber as fallback) and either a positive payment id or a non-empty RRN.
	 * The amount is not checked and may be 0. The arguments are passed to execute in the order id,
	 * sum, description, rrn, which sendToService reads as params[1] to params[4].
	 */
	private void returnCashPayment() {
		Logger.log("EQP - RETURN_CASH_PAYMENT ");

		// getInt returns 0 when the key is absent, and the next line turns any non-positive value
		// into null, so 0 and a missing key mean the same.
		paymentId = requestBundle.getInt("Payment", 0);
		paymentId = paymentId > 0? paymentId: null;

		int sum = getAmount(requestBundle);

		rrn = requestBundle.getString("RRNCode");

		String description = (requestBundle.containsKey("Reason")?requestBundle.getString("Reason"):"");

		if (description.length() < 1 && requestBundle.containsKey("ReceiptNumber"))
			description = requestBundle.getString("ReceiptNumber");

		description = description.trim();
		if (description.length() < 1)
		{
			returnError(APIResult.enter_desc);
			return;
		}

		// One identifier is enough. For example, Payment 0 with RRNCode "123" passes, while
		// Payment 0 with no RRNCode fails.
		if ((paymentId == null || paymentId <= 0) && (rrn == null || rrn.length() <= 0))
		{
			Logger.log("EQP - RETURN_CASH_PAYMENT - no payment id or RRN");
			returnError(APIResult.error_not_enough_parameters);
			return;
		}

		// These two flags decide in successResult whether the refund ends at once, goes straight
		// to the fiscal screen, or first loads the refund details.
		doFiscalization = true;
		if (requestBundle.containsKey("FiscalizationFlag") &&
			requestBundle.getInt("FiscalizationFlag") == 1)
			doFiscalization = false;

		getPayInfo = true;
		if(requestBundle.containsKey("GetPayInfo") &&
		   requestBundle.getInt("GetPayInfo") == 2)
			getPayInfo = false;

		inProgress = true;
		execute(REQ_RETURN_CASH_PAYMENT, paymentId, sum, description, rrn);
	}

	/**
	 * Card refund counterpart of returnCashPayment, with the same checks and argument order, but
	 * sent under REQ_RETURN_PAYMENT so that sendToService calls refundApi3.
	 */
	private void returnPayment() {
		Logger.log("EQP - RETURN_PAYMENT ");

		paymentId = requestBundle.getInt("Payment", 0);
		paymentId = paymentId > 0? paymentId: null;

		int sum = getAmount(requestBundle);

		rrn = requestBundle.getString("RRNCode");

		String description = (requestBundle.containsKey("Reason")?requestBundle.getString("Reason"):"");

		if (description.length() < 1 && requestBundle.containsKey("ReceiptNumber"))
			description = requestBundle.getString("ReceiptNumber");

		description = description.trim();
		if (description.length() < 1)
		{
			returnError(APIResult.enter_desc);
			return;
		}

		if ((paymentId == null || paymentId <= 0) && (rrn == null || rrn.length() <= 0))
		{
			Logger.log("EQP - RETURN_PAYMENT - no payment id or RRN");
			returnError(APIResult.error_not_enough_parameters);
			return;
		}

		doFiscalization = true;
		if (requestBundle.containsKey("FiscalizationFlag") &&
			requestBundle.getInt("FiscalizationFlag") == 1)
			doFiscalization = false;

		// When GetPayInfo is 2 the refund details lookup is skipped, and successResult goes either
		// to the fiscal screen or straight to the result.
		getPayInfo = true;
		if(requestBundle.containsKey("GetPayInfo") &&
		   requestBundle.getInt("GetPayInfo") == 2)
			getPayInfo = false;

		inProgress = true;
		execute(REQ_RETURN_PAYMENT, paymentId, sum, description, rrn);
	}

	/**
	 * Looks up one payment by any combination of id, RRN and amount; at least one must be present.
	 * Missing parts are only logged, and the id is passed as a string to match what paymentDetail
	 * expects.
	 */
	private void viewPayment(){
		Logger.log("EQP - VIEW_PAYMENT action");

		paymentId = requestBundle.getInt("Payment", 0);
		paymentId = paymentId > 0? paymentId: null;
		if (paymentId == null || paymentId <= 0)
			Logger.log("EQP - VIEW_PAYMENT - no payment id");

		rrn = requestBundle.getString("RRNCode");
		if (rrn == null)
			Logger.log("EQP - VIEW_PAYMENT - no rrn");

		amount = getAmount(requestBundle);
		if (amount <= 0)
			Logger.log("EQP - VIEW_PAYMENT - no amount");

		// Fails only when all three are absent; for example, an amount of 5000 alone is enough for
		// a lookup.
		if (paymentId == null && rrn == null && amount <= 0)
		{
			returnError(APIResult.error_not_enough_parameters);
			return;
		}

		inProgress = true;
		execute(REQ_VIEW_PAYMENT, paymentId != null? Integer.toString(paymentId): null, rrn, amount);
	}

	/**
	 * Checks a cancel request and sends the void request. It needs a positive payment id or a
	 * non-empty RRN, and the amount may be 0. In successResult, the void response triggers a
	 * payment details lookup using these same stored values.
	 */
	private void cancelPayment(){
		paymentId = requestBundle.getInt("Payment", 0);
		paymentId = paymentId > 0? paymentId: null;

		amount = getAmount(requestBundle);

		rrn = requestBundle.getString("RRNCode");

		if ((paymentId == null || paymentId <= 0) && (rrn == null || rrn.length() <= 0))
		{
			Logger.log("EQP - CANCEL_PAYMENT - no payment id or RRN");
			returnError(APIResult.error_not_enough_parameters);
			return;
		}

		doFiscalization = true;
		if (requestBundle.containsKey("FiscalizationFlag") &&
			requestBundle.getInt("FiscalizationFlag") == 1)
			doFiscalization = false;

		inProgress = true;
		// The argument order id, rrn, amount matches the params[1] to params[3] casts for
		// pVoidApi3 in sendToService.
		execute(REQ_CANCEL_PAYMENT, paymentId, rrn, amount);
	}

	/**
	 * Builds a settlement report for a time range by sending four history requests: card payments,
	 * card refunds, cash payments and cash refunds. Their answers may arrive in any order.
	 * successResult fills the matching text and total for each one, and builds the report once all
	 * four texts are present.
	 */
	private void settlement(){

		Logger.log("EQP - SETTLEMENT action");
        // The pattern has no separator between the day and the hour, so a well-formed value is
        // always exactly 18 characters long; the length check below relies on this.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		// Parsing in GMT means the given range is read as GMT, whatever the device's time zone is.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));

		String dateTimeFromString ;
		String dateTimeTillString ;

		// Both bounds must be given; if only one is present, the current day is used instead.
		if (requestBundle.containsKey("DateTimeFrom") && requestBundle.containsKey("DateTimeTill"))
		{

			dateTimeFromString = requestBundle.getString("DateTimeFrom");
			dateTimeTillString = requestBundle.getString("DateTimeTill");
		}
		else
		{
			Date date = new Date();
			dateTimeFromString = SystemTools.formatDateTime(df.toPattern(), SystemTools.getStartTime(date.getTime()));
			dateTimeTillString = SystemTools.formatDateTime(df.toPattern(), SystemTools.getEndTime(date.getTime()));


		}

		// fall back to the current day if the given range doesn't match the pattern length
		if(dateTimeFromString == null || dateTimeFromString.length() != 18 || dateTimeTillString == null || dateTimeTillString.length()!= 18){
			Date date = new Date();
			dateTimeFromString = SystemTools.formatDateTime(df.toPattern(), SystemTools.getStartTime(date.getTime()));
			dateTimeTillString = SystemTools.formatDateTime(df.toPattern(), SystemTools.getEndTime(date.getTime()));
		}

		// If a bound has 18 characters but does not match the pattern, the request ends with
		// error_not_enough_parameters and nothing is sent.
		try {
			Date dateTimeFrom = df.parse(dateTimeFromString);
			Date dateTimeTill = df.parse(dateTimeTillString);

			inProgress = true;


			// Clearing the texts makes the completion check in successResult wait for fresh
			// answers to all four requests.
			settlementCard = null;
			settlementCardRefunds = null;
			settlementCash = null;
			settlementCashRefunds = null;

			// Starting from 0 matters because the refund and cash branches in successResult add
			// their totals onto these values.
			settlementCardSum = 0;
			settlementCardRefundsSum = 0;
			settlementCashSum = 0;
			settlementCashRefundsSum = 0;

			execute(REQ_HISTORY_APPROVED, dateTimeFrom, dateTimeTill);
			execute(REQ_HISTORY_REFUNDS, dateTimeFrom, dateTimeTill);
			execute(REQ_HISTORY_CASH_APPROVED, dateTimeFrom, dateTimeTill);
			execute(REQ_HISTORY_CASH_REFUNDS, dateTimeFrom, dateTimeTill);

		} catch (ParseException e) {
			returnError(APIResult.error_not_enough_parameters);
		}
	}

	/**
	 * Calls kill with this activity, then reports success with an empty extras bundle.
	 */
	private void close(){
		Logger.log("EQP - CLOSE action");
		( (IApp)getApplication()).kill(this);
		Intent intent =  new Intent();
		intent.putExtras(new Bundle());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns the content of the bundled parameters asset as one string in TableParameters.
	 * readLine drops line breaks, so the lines are joined without separators. A read error is only
	 * logged, and whatever was read before it, possibly nothing, is still returned with RESULT_OK.
	 */
	private void getParameters(){
		Logger.log("EQP - GET_PARAMETERS ");
		StringWriter sw = new StringWriter();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("api_ems_params.xml"), "UTF-8"));
			String mLine = reader.readLine();

			while (mLine != null) {

				sw.append(mLine);
				mLine = reader.readLine();

			}
			reader.close();
		} catch (IOException e) {
			Logger.log(e);
		}

		APIGetParametersResult result = new APIGetParametersResult();
		result.TableParameters = sw.toString();
		Intent outIntent = ResultConverter.get(getIntent(), new Intent(), result);

		setResult(RESULT_OK, outIntent);
		finish();

	}

	/**
	 * Starts background settings sync, and also the registration status service when the resource
	 * flag allows it. Both services receive the stored hash. It then opens the open screen, whose
	 * answer arrives in onActivityResult under API3_OPEN.
	 */
	private void open(String pin, String packageName){
		Logger.log("EQP - OPEN action");

		if (getIntent().hasExtra("SecureCode"))
		{
			Intent intent = new Intent(getApplicationContext(), SyncSettingsService.class);
			intent.putExtra("hash", HashStore.getHash(getActivity()));
			startService(intent);

			if (getResources().getBoolean(R.bool.ofd_available)) {
				intent = new Intent(getApplicationContext(), OFDRegStatusService.class);
				intent.putExtra("hash", HashStore.getHash(getActivity()));
				startService(intent);
			}
		}

		ViewLocator.apiOpen(this, API3_OPEN, packageName, pin);
	}

	/**
	 * Returns the error that the most recent returnError stored in AppBase.lastError; the field is
	 * static, so it outlives the activity instance that set it.
	 */
	private void getLastError(){
		Logger.log("EQP - getLastError "+ AppBase.lastError);
		inProgress = false;
		Intent outIntent = ResultConverter.get(getIntent(), new Intent(), AppBase.lastError);
		Logger.log(outIntent.getExtras());
		setResult(RESULT_OK, outIntent);

		finish();
	}

	/**
	 * Answers with the app's version name, using the ResultConverter overload that takes no
	 * request intent.
	 */
	private void getVersion(){
		Logger.log("EQP - getVersion ");
		inProgress = false;
		Intent outIntent = ResultConverter.get(new Intent(), SystemTools.getVersionName(getActivity()));
		setResult(RESULT_OK, outIntent);

		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected String getTopBarTitle() {
		return "API 3";
	}

	@Override
	protected int getLayout() {
		return R.layout.wait_act;
	}

	/**
	 * The activity itself is the context given to locale setup and HashStore.
	 */
	@Override
	protected Activity getActivity() {
		return this;
	}

	/**
	 * Handles the answers of screens opened through ViewLocator, by request code. Payment codes
	 * turn the screen data into paymentResult, or into an error. Open checks only for success.
	 * Cancel and return ignore resultCode and return the result that successResult prepared before
	 * opening the fiscal screen. Any other code gives unknown_error.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log("EQP - onActivityResult - requestCode "+requestCode + " resultCode "+ resultCode);

		if (data != null) {
			Bundle b = data.getExtras();
			Logger.log(b);
		} else {
			Logger.log("data is null!");
		}

		if (requestCode == API3_PAYMENT){
			// A card payment counts as done both when it succeeds and when it is queued.
			if (resultCode == APIResult.success.code || resultCode == APIResult.success_put_to_queue.code) {
				Logger.log("api3 payment - welcome back");

				if (data == null)
				{
					returnError(APIResult.unknown_error);
				}
				else
				{
					// Only the presence of the extra matters; its value is not read.
					offlineSignature = data.hasExtra("offlineSignatureFlag");

					String paymentId = data.getStringExtra(Extras.paymentId);
					String authCode = data.getStringExtra(Extras.authCode);

					Logger.log("payment id "+paymentId);

					paymentResult = new APIPaymentResult();
					paymentResult.Payment = Integer.valueOf(paymentId);
					paymentResult.AuthorizationCode = authCode;

					// With GetPayInfo enabled, the details are loaded by id and the result is
					// finished in successResult or errorResult instead of here.
					if (getPayInfo) {
						execute(REQ_VIEW_PAYMENT, paymentId, rrn, amount);
					} else {
						inProgress = false;
						Intent outIntent = ResultConverter.get(getIntent(), new Intent(), paymentResult);

						if (offlineSignature)
							setResult(RESULT_OK, outIntent);
						else
							setResult(RESULT_OK, outIntent);

						finish();
					}
				}
			} else {
				// An APIErrorResult sent by the screen takes priority over mapping the bare
				// resultCode.
				if (data != null && data.hasExtra("errorResult"))
				{
					APIErrorResult er = data.getParcelableExtra("errorResult");
					returnError(er);

				} else {
					returnError(APIResult.getResult(resultCode));
				}
			}
		} else if (requestCode == API3_CASH_PAYMENT){
			// Missing data is treated as unknown_error whatever resultCode is; only the success
			// code is a completed cash payment.
			if (data == null)
			{
				returnError(APIResult.unknown_error);
			} else {

				if (resultCode == APIResult.success.code) {

					Logger.log("api3 cash payment - welcome back");

					String paymentId = data.getStringExtra(Extras.paymentId);

					Logger.log("payment id "+paymentId);

					paymentResult = new APIPaymentResult();
					// A missing or non-numeric id is reported as payment 0 rather than as a
					// failure.
					try {
						paymentResult.Payment = Integer.valueOf(paymentId);
					} catch (Exception e) {
						paymentResult.Payment = 0;
					}
					inProgress = false;
					Intent outIntent = ResultConverter.get(getIntent(), new Intent(), paymentResult);
					setResult(RESULT_OK, outIntent);
					finish();

				} else if (data.hasExtra("errorResult")) {
					APIErrorResult er = data.getParcelableExtra("errorResult");
					returnError(er);
				} else {
					returnError(APIResult.getResult(resultCode));
				}
			}
		} else if (requestCode == API3_OPEN) {

			Logger.log("api3 open - welcome back");
			inProgress = false;
			Intent intent =  new Intent();
			intent.putExtras(new Bundle());

			// Any code other than success is reported as error_reader_testing.
			if (resultCode == APIResult.success.code)
			{
				setResult(RESULT_OK, intent);
				finish();
			} else {
				returnError(APIResult.error_reader_testing);
			}

		} else if (requestCode == API3_CANCEL_PAYMENT) {
			Intent outIntent = ResultConverter.get(getIntent(), new Intent(), cancelPaymentResult);
			inProgress = false;
			setResult(RESULT_OK, outIntent);
			finish();
		} else if (requestCode == API3_RETURN_PAYMENT) {
			Logger.log("API3_RETURN_PAYMENT " + returnPaymentResult);
			Intent outIntent = ResultConverter.get(getIntent(), new Intent(), returnPaymentResult);
			inProgress = false;
			setResult(RESULT_OK, outIntent);
			finish();
		} else {
			inProgress = false;
			returnError(APIResult.unknown_error);
		}
	}

	/**
	 * Writes the request state so a recreated activity can continue a pending flow. A null
	 * paymentId is written as 0 because putInt needs a primitive, and the field itself is set to 0
	 * here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.log("EQP - onSaveInstanceState");
		Logger.log(outState);

		long t = System.currentTimeMillis();
		Logger.log("current " + t);
		// Stores the save time under its own key; nothing shown here reads it back.
		outState.putLong("foo", t);

		outState.putBoolean(inProgressExtra, inProgress);
		outState.putBundle(requestBundleExtra, requestBundle);
		outState.putString(actionExtra, action);
		if (paymentId == null) paymentId = 0;
		outState.putInt(paymentIdExtra, paymentId);
		outState.putBoolean(doFiscalizationExtra, doFiscalization);
		outState.putBoolean(getPayInfoExtra, getPayInfo);
		outState.putParcelable(cancelPaymentResultExtra, cancelPaymentResult);
		outState.putParcelable(returnPaymentResultExtra, returnPaymentResult);
		outState.putString(packageNameExtra, packageName);
		outState.putBoolean(offlineSignatureExtra, offlineSignature);
	}

	/**
	 * Does nothing for a null bundle. inProgress keeps its current value as the default when the
	 * key is missing.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		Logger.log("EQP - onRestoreInstanceState");
		if(savedInstanceState !=null )
		{
			Logger.log(savedInstanceState);
			inProgress = savedInstanceState.getBoolean(inProgressExtra, inProgress);
			requestBundle = savedInstanceState.getBundle(requestBundleExtra);
			action = savedInstanceState.getString(actionExtra);
			paymentId = savedInstanceState.getInt(paymentIdExtra);
			doFiscalization = savedInstanceState.getBoolean(doFiscalizationExtra);
			getPayInfo = savedInstanceState.getBoolean(getPayInfoExtra);
			cancelPaymentResult = savedInstanceState.getParcelable(cancelPaymentResultExtra);
			returnPaymentResult = savedInstanceState.getParcelable(returnPaymentResultExtra);
			packageName = savedInstanceState.getString(packageNameExtra);
			offlineSignature = savedInstanceState.getBoolean(offlineSignatureExtra);
		}

	}

	@Override
	public void showProgress() {
		Logger.log("EQP - showProgress");
	}

	@Override
	public void dismissProgress() {

		Logger.log("EQP - dismissProgress");
	}

	/**
	 * Runs the service call chosen by the request code in params[0]. The remaining params are cast
	 * to the types each call expects, in the order the execute calls in this activity pass them.
	 * Each call uses the device id from settings and the stored hash, and unknown codes give null.
	 */
	@Override
	public ResponseBase sendToService(Object... params) {
		ResponseBase result = null;
		// Arguments: id string or null, RRN or null, amount in hundredths as an int.
		if ((Integer) params[0] == REQ_VIEW_PAYMENT) {
			result = new StatisticsService(getApplicationContext()).paymentDetail(settings.getDeviceId(), HashStore.getHash(getActivity()), (params[1] != null ? (String) params[1] : null ), (params[2] != null ? (String) params[2] : null ), (int) params[3]);
		} else if ((Integer) params[0] == REQ_VIEW_CASH_PAYMENT) {
			result = new StatisticsService(getApplicationContext()).cashDetail(settings.getDeviceId(), HashStore.getHash(getActivity()), (String) params[1], true);
		} else if ((Integer) params[0] == REQ_VIEW_REFUND_PAYMENT) {
			result = new StatisticsService(getApplicationContext()).refundDetail(settings.getDeviceId(), HashStore.getHash(getActivity()), (String) params[1], true);
		} else if ((Integer) params[0] == REQ_VIEW_REFUND_CASH_PAYMENT) {
			result = new StatisticsService(getApplicationContext()).cashRefundDetail(settings.getDeviceId(), HashStore.getHash(getActivity()), (String) params[1], true);
		} else if ((Integer) params[0] == REQ_HISTORY_APPROVED) {
			// The four history loads differ only in the StatisticType they pass, and successResult
			// switches on the type in the response.
			result = new StatisticsService(getApplicationContext()).load(StatisticType.approved, settings.getDeviceId(), HashStore.getHash(getActivity()), (Date) params[1],(Date) params[2], true);
		} else if ((Integer) params[0] == REQ_HISTORY_REFUNDS) {
			result = new StatisticsService(getApplicationContext()).load(StatisticType.refunds, settings.getDeviceId(), HashStore.getHash(getActivity()),(Date) params[1],(Date) params[2], true);
		} else if ((Integer) params[0] == REQ_HISTORY_CASH_APPROVED) {
			result = new StatisticsService(getApplicationContext()).load(StatisticType.cash, settings.getDeviceId(), HashStore.getHash(getActivity()), (Date) params[1], (Date) params[2], true);
		} else if ((Integer) params[0] == REQ_HISTORY_CASH_REFUNDS) {
			result = new StatisticsService(getApplicationContext()).load(StatisticType.cashrefunds, settings.getDeviceId(), HashStore.getHash(getActivity()), (Date) params[1], (Date) params[2], true);
		} else if ((Integer) params[0] == REQ_CANCEL_PAYMENT) {
			// Arguments: payment id or null, RRN or null, amount; the same order that
			// cancelPayment passes to execute.
			result = new PaymentService(getApplicationContext()).pVoidApi3(params[1] != null? (Integer) params[1]: null, this.settings.getDeviceId(), HashStore.getHash(getActivity()), (params[2] != null ? (String) params[2] : null ), (Integer) params[3]);
		} else if ((Integer) params[0] == REQ_RETURN_PAYMENT) {
			// Arguments: payment id or null, sum, reason text, RRN or null.
			result = new PaymentService(getApplicationContext()).refundApi3(params[1] != null? (Integer) params[1]: null, this.settings.getDeviceId(), HashStore.getHash(getActivity()), (Integer)params[2], (String)params[3], (params[4] != null ? (String) params[4] : null ));
		} else if ((Integer) params[0] == REQ_RETURN_CASH_PAYMENT) {
			result = new PaymentService(getApplicationContext()).cashRefund(params[1] != null? (Integer) params[1]: null, this.settings.getDeviceId(), HashStore.getHash(getActivity()), (Integer)params[2], (String)params[3], (params[4] != null ? (String) params[4] : null ));
		}
		return result;
	}

	/**
	 * Finishes or continues a flow based on the stored action and the type of the response; a
	 * response the action does not expect gives unknown_error. Refund and cancel flows can take
	 * several rounds through here before they open the fiscal screen, which returns to
	 * onActivityResult.
	 */
	@Override
	public void successResult(ResponseBase response) {
		Logger.log("EQP - successResult");
		Logger.log("EQP - successResult action " + action);
		Logger.log("EQP - successResult action from intent " + getIntent().getAction());

		// A response that arrives while no operation is marked active is refused.
		if (!inProgress) {
			Logger.log("successResult out of process!");
			returnError(APIResult.unknown_error);
			return;
		}

		if ("ru.drarelor.PAYMENT".equals(action)) {

			if (response instanceof PaymentDetailResponseApi3) {

				Logger.log("response " + response);

				PaymentDetailApi3 detail = ((PaymentDetailResponseApi3)response).paymentDetail;

				// The structured receipt is turned into Slip text and then cleared, so the caller
				// receives only the text form.
				ReceiptTextApi3 rd = detail.ReceiptText;
				StringWriter sw = makeSlip(rd);

				detail.ReceiptText = null;
				detail.Slip = sw != null ? sw.toString() : null;

				paymentResult.PaymentInfo = detail;
				Intent outIntent = ResultConverter.get(getIntent(), new Intent(), paymentResult);

				if (offlineSignature)
					setResult(RESULT_OK, outIntent);
				else
					setResult(RESULT_OK, outIntent);

				finish();

			} else {

				Logger.log("unknown response " + response);
				returnError(APIResult.unknown_error);
			}

		} else if ("ru.drarelor.RETURN_PAYMENT".equals(action) || "ru.drarelor.RETURN_CASH_PAYMENT".equals(action)) {

			// A refund has two stages: the RefundResponse from the refund service, then, if
			// needed, a RefundDetailResponseApi3 from the details lookup.
			if (response instanceof RefundResponse) {

				RefundResponse refundResponse = (RefundResponse)response;

				Refund refund = refundResponse.refundModel;

				Logger.log("RETURN_PAYMENT " + refund);
				returnPaymentResult = new APIReturnPaymentResult();
				returnPaymentResult.Id = refund != null? refund.id: 0;

				// For an offline refund, the offline number, the device time, the description and
				// the sum are put into this activity's own intent. The apiCancelPayment calls
				// below read the number and time back from it.
				if(refundResponse.offlineNumber != null){
					getIntent().putExtra(Extras.offlineNumber, refundResponse.offlineNumber);
					getIntent().putExtra(Extras.offlinePaymentDateTime, refundResponse.deviceDateTime);
					getIntent().putExtra("refundDesc", refundResponse.refundDesc);
					getIntent().putExtra("refundSum", refundResponse.refundAmount);
				}
				// With no details and no fiscalization wanted, the refund result is returned with
				// just the id.
				if (!getPayInfo && !doFiscalization) {
					Logger.log("good buy my love good buy");
					inProgress = false;
					Intent outIntent = ResultConverter.get(getIntent(), new Intent(), returnPaymentResult);
					setResult(RESULT_OK, outIntent);
					finish();
				} else {
					// Goes straight to the fiscal screen when details are not wanted or the refund
					// is offline; otherwise it fills the details from the refund and asks for the
					// detail record.
					if (!getPayInfo || refundResponse.offlineNumber!=null) {
						Logger.log("apiCancelPayment 1 " + action);
						ViewLocator.apiCancelPayment(this, API3_RETURN_PAYMENT, packageName, (refund!=null?refund.id:null), getAmount(requestBundle), getIntent().getStringExtra(Extras.offlineNumber), getIntent().getSerializableExtra(Extras.offlinePaymentDateTime), ReceiptTypeConverter.get(action), PaymentTypeConverter.get(action));
					} else {
						ReturnDetailApi3 d = new ReturnDetailApi3();
						returnPaymentResult.PaymentInfo = d;
						d.Id = refund.id;
						d.PaymentId =refund.paymentId;
						d.dateTime =refund.dateTime;
						// Money fields arrive in whole units and are stored in hundredths; for
						// example, an amount of 12.5 becomes 1250.
						d.Amount = (int)Math.round(100 * refund.amount);
						d.PaymentAmount = (int)Math.round(100.0 * refund.paymentAmount);
						d.Fee =(int)Math.round(100 * refund.fee);
						d.Payout =(int)Math.round(100 * refund.payout);
						d.Description =refund.description;
						d.RefundReason =refund.refundReason;
						d.CustomerAddress =refund.customerAddress;
						if ("ru.drarelor.RETURN_PAYMENT".equals(action))
							execute(REQ_VIEW_REFUND_PAYMENT, Integer.toString(refund.id));
						else if ("ru.drarelor.RETURN_CASH_PAYMENT".equals(action))
							execute(REQ_VIEW_REFUND_CASH_PAYMENT, Integer.toString(refund.id));
					}
				}
			} else if (response instanceof RefundDetailResponseApi3) {

				Logger.log("response " + response);

				ReturnDetailApi3 detail = ((RefundDetailResponseApi3)response).refundModel;

				StringWriter sw = makeSlip(detail.ReceiptText);
				if (sw != null){
					detail.Slip = sw.toString();
				}

				// Without fiscalization the refund result is returned now; otherwise the fiscal
				// screen is opened with the detail's id and amount in hundredths.
				if (!doFiscalization) {
					inProgress = false;
					Intent outIntent = ResultConverter.get(getIntent(), new Intent(), returnPaymentResult);
					setResult(RESULT_OK, outIntent);
					finish();
				} else {
					Logger.log("apiCancelPayment 2 " + action);
					ViewLocator.apiCancelPayment(this, API3_RETURN_PAYMENT, packageName, detail.Id, detail.Amount, getIntent().getStringExtra(Extras.offlineNumber), getIntent().getSerializableExtra(Extras.offlinePaymentDateTime), ReceiptTypeConverter.get(action), PaymentTypeConverter.get(action));
				}

			} else {

				Logger.log("unknown response " + response);
				returnError(APIResult.unknown_error);
			}
		} else if ("ru.drarelor.VIEW_PAYMENT".equals(action)) {

			// Slip text is added only when the detail carries a receipt; otherwise PaymentInfo is
			// returned without one.
			if (response instanceof PaymentDetailResponseApi3) {
				Logger.log("response " + response);
				APIViewPaymentResult viewPaymentResult =  new APIViewPaymentResult();
				viewPaymentResult.Payment = ((PaymentDetailResponseApi3)response).paymentDetail.Payment;

				viewPaymentResult.PaymentInfo = ((PaymentDetailResponseApi3)response).paymentDetail;
				if (viewPaymentResult.PaymentInfo.ReceiptText != null)
				{
					StringWriter stringWriter = makeSlip(viewPaymentResult.PaymentInfo.ReceiptText);
					if (stringWriter != null)
					{
						viewPaymentResult.PaymentInfo.Slip = stringWriter.toString();
					}
				}
				Intent outIntent = ResultConverter.get(getIntent(), new Intent(), viewPaymentResult);
				setResult(RESULT_OK, outIntent);
				finish();
			} else {

				Logger.log("unknown response " + response);
				returnError(APIResult.unknown_error);
			}
		} else if ("ru.drarelor.CANCEL_PAYMENT".equals(action)) {
			// A cancel takes two rounds: the void response triggers a details lookup with the
			// stored id, RRN and amount, and the details response then builds cancelPaymentResult.
			if (response instanceof VoidResponse) {

				Logger.log("response " + response);

				execute(REQ_VIEW_PAYMENT, paymentId != null? Integer.toString(paymentId): null, rrn, amount);

			} else if (response instanceof PaymentDetailResponseApi3) {

				Logger.log("response " + response);

				PaymentDetailApi3 detail = ((PaymentDetailResponseApi3)response).paymentDetail;

				cancelPaymentResult = new APICancelPaymentResult();
				cancelPaymentResult.Payment = detail.Payment;
				cancelPaymentResult.CardNumber = detail.CardNumber;
				cancelPaymentResult.Slip = detail.Slip;

				// With fiscalization, the prepared cancelPaymentResult is returned only after the
				// fiscal screen comes back in onActivityResult under API3_CANCEL_PAYMENT.
				if (doFiscalization) {
					Logger.log("apiCancelPayment 3 " + action);
					ViewLocator.apiCancelPayment(this, API3_CANCEL_PAYMENT, packageName, detail.Payment, detail.Amount, getIntent().getStringExtra(Extras.offlineNumber), getIntent().getSerializableExtra(Extras.offlinePaymentDateTime), ReceiptTypeConverter.get(action), PaymentTypeConverter.get(action));
				} else  {
					Intent outIntent = ResultConverter.get(getIntent(), new Intent(), cancelPaymentResult);
					inProgress = false;
					setResult(RESULT_OK, outIntent);
					finish();
				}
			} else {

				Logger.log("unknown response " + response);
				returnError(APIResult.unknown_error);
			}

		} else if ("ru.drarelor.SETTLEMENT".equals(action)) {
			// Each history answer becomes text through printPayment, and its total becomes
			// hundredths; for example, a totalAmount of 1234.5 becomes 123450.
			if (response instanceof StatisticResponse) {
				StatisticResponse statisticResponse = (StatisticResponse) response;
				Logger.log("got StatisticResponse " + statisticResponse.type);

				StringWriter sw = new StringWriter();
				for (Payment pt : statisticResponse.payments) {
					printPayment(pt, sw);
				}

				switch (statisticResponse.type) {
					case approved:
						// The card payments total is assigned, while the other three totals are
						// added onto the zero set in settlement().
						settlementCardSum = (int)Math.round(100 * statisticResponse.totalAmount);
						settlementCard = sw.toString();
						break;
					case refunds:
						settlementCardRefundsSum += (int)Math.round(100 * statisticResponse.totalAmount);
						settlementCardRefunds = sw.toString();
						break;
					case cash:
						settlementCashSum += (int)Math.round(100 * statisticResponse.totalAmount);
						settlementCash = sw.toString();
						break;
					case cashrefunds:
						settlementCashRefundsSum += (int)Math.round(100 * statisticResponse.totalAmount);
						settlementCashRefunds = sw.toString();
						break;
					default:
						Logger.log(statisticResponse.type + " its StatisticType not suppoted in API");
						break;
				}

				// the report is built once all four statistic requests have answered
				if (settlementCard != null && settlementCardRefunds != null && settlementCash != null && settlementCashRefunds != null) {
					StringWriter out = new StringWriter();

					out.append("Тип операции: оплата картой\n").append(settlementCard)
							.append(String.format("Итого: %d,%02d\n\n", settlementCardSum/100, settlementCardSum%100))

							.append("Тип операции: возврат картой\n").append(settlementCardRefunds)
							.append(String.format("Итого: %d,%02d\n\n", settlementCardRefundsSum/100, settlementCardRefundsSum%100))

							.append("Тип операции: оплата наличными\n").append(settlementCash)
							.append(String.format("Итого: %d,%02d\n\n", settlementCashSum/100, settlementCashSum%100))

							.append("Тип операции: возврат наличными\n").append(settlementCashRefunds)
							.append(String.format("Итого: %d,%02d\n\n", settlementCashRefundsSum/100, settlementCashRefundsSum%100));

					Logger.log("happy end");
					Logger.log(out.toString());

					APISettlementResult settlementResult = new APISettlementResult();
					settlementResult.Slip = out.toString();

					inProgress = false;
					Intent outIntent = ResultConverter.get(getIntent(), new Intent(), settlementResult);
					setResult(RESULT_OK, outIntent);
					finish();
				}
			}
			else {
				Logger.log("wtf?");
				returnError(APIResult.unknown_error);
			}
		} else {

			Logger.log("unknown response " + response);
			returnError(APIResult.unknown_error);
		}
	}

	/**
	 * Appends one history entry: date, description and amount on the first line, then the masked
	 * card number and a separator line.
	 */
	private void printPayment(Payment pt, StringWriter sw) {

		sw.append(String.format("%s Документ: %s, Cумма: %s\n", SystemTools.formatDate4(pt.dateTime), pt.description, SystemTools.doubleFormat(pt.amount)))
				.append(pt.maskedCardNumber).append("\n")
				.append("------------------------\n");
	}

	/**
	 * Converts the status with getAER so both overloads end in the same path.
	 */
	private void returnError(APIResult result){
		returnError(result.getAER());
	}

	/**
	 * Every error path ends here. It clears inProgress, stores the error in AppBase.lastError for
	 * a later GET_LAST_ERROR query, returns the converted error with RESULT_CANCELED, and
	 * finishes.
	 */
	private void returnError(APIErrorResult er) {
		Logger.log("EQP - returnError "+ er);
		inProgress = false;
		AppBase.lastError = er;
		Intent intent =  ResultConverter.get(getIntent(), new Intent(), er);
		setResult(RESULT_CANCELED, intent);

		finish();
	}

	/**
	 * For a payment, the money has already moved when this runs, so a failed details lookup still
	 * returns paymentResult with RESULT_OK. Other actions map a server error code and description
	 * first, then a ready result, and finally server_error. This path reads fields of response, so
	 * it expects a non-null response.
	 */
	@Override
	public void errorResult(ResponseBase response) {
		Logger.log("EQP - errorResult");
		if (!inProgress) {

			Logger.log("successResult out of process!");
			returnError(APIResult.unknown_error);
			return;
		}

		if ("ru.drarelor.PAYMENT".equals(action)) {
			Logger.log("error at the end of payment: " + response);

			Intent outIntent = ResultConverter.get(getIntent(), new Intent(), paymentResult);
			if (offlineSignature)
				setResult(RESULT_OK, outIntent);
			else
				setResult(RESULT_OK, outIntent);

			finish();
		} else {
			if (response.error != null)
				returnError(APIResult.getResultByServerCode(response.error.code, response.error.desc));
			else if (response.result != null ) {
				returnError(response.result);
			} else
				returnError(APIResult.server_error);
		}
	}

	/**
	 * Faults are handled exactly like service errors.
	 */
	@Override
	public void faultResult(ResponseBase response) {

		Logger.log("EQP - faultResult");
		errorResult(response);
	}

	/**
	 * Turns a structured receipt into the text slip, or returns null for a null receipt. Amount
	 * and Fee are hundredths and are printed as whole units with two decimals; for example, 1999
	 * prints as "19,99". The EMV application, AID, RRN and authorization code lines are added only
	 * when those fields are non-null, while the other lines are always written.
	 */
	private StringWriter makeSlip(ReceiptTextApi3 rd) {
		if (rd == null) return null;

		StringWriter sw = new StringWriter();
		sw.append("Торговая точка: ").append(rd.Outlet).append("\n")
				.append(String.format("Cумма: %d,%02d\n", rd.Amount/100, rd.Amount%100))
				.append(String.format("Комиссия: %d,%02d\n", rd.Fee/100, rd.Fee%100))
				.append("Карта: ").append(rd.MaskedCardNumber).append("\n");

		if (rd.EmvApp != null)
			sw.append("EMV App: ").append(rd.EmvApp).append("\n");

		if (rd.EmvAid != null)
			sw.append("EMV AID: ").append(rd.EmvAid).append("\n");

		sw.append("Номер операции: ").append(String.valueOf(rd.OperationNum)).append("\n");

		if (rd.RRN != null)
			sw.append("RRN: ").append(rd.RRN).append("\n");

		if (rd.AuthCode != null)
			sw.append("Код авторизации: ").append(rd.AuthCode).append("\n");

		sw.append("MID: ").append(rd.MID).append("\n")
				.append("Терминал: ").append(String.valueOf(rd.TerminalId)).append("\n")
				.append("Дата и время: ").append(rd.DateTime).append("\n")
				.append("Назначение: ").append(rd.Description).append("\n")
				.append("Организация: ").append(rd.Organization).append("\n")
				.append("Предприятие: ").append(rd.Enterprise).append("\n");

		return sw;
	}
}
