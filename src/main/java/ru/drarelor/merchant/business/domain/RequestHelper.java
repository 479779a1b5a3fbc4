/*
 * Builds the server endpoint addresses used by the client, assembling each one from Android string
 * resources whenever it is called. Nearly every method joins BASE_URL with a fixed path, so
 * changing the api_uri resource moves all of them together. Methods taking isExternal let the
 * caller choose the /external branch, while the other BASE_URL callers hard-code false. The help
 * methods read their own resources instead of api_uri, and nothing is cached, so each call reads
 * resources through the given Context again.
 */
package ru.drarelor.merchant.business.domain;

import android.content.Context;

import ru.drarelor.merchant.R;

/**
 * Holds no fields, only static builders, so each result depends only on the Context passed in and
 * the resources it resolves.
 */
public class RequestHelper {

    /**
     * With api_uri "X", false gives "X" and true gives "X/external". Every literal path below
     * begins with "/", so an api_uri ending in "/" produces "//" in the joined result.
     */
    protected static String BASE_URL(Context context, boolean isExternal) {
        return isExternal ? context.getString(R.string.api_uri)+"/external" : context.getString(R.string.api_uri);
    }

    public static String ACTIVATE_URL(Context context) {
        // The activation path is read from the activation_uri resource, not a literal, so it
        // follows whatever resource set the Context resolves.
        return BASE_URL(context, false) + context.getString(R.string.activation_uri);
    }

    public static String OFD_REGISTRATION_STATUS_URL(Context context) {
        return BASE_URL(context, false) + "/merchant/getofdregistrationstatus";
    }

    public static String PAYMENT_BLOCK_STATUS_URL(Context context) {
        return BASE_URL(context, false) + "/payments/BlockStatus";
    }

    public static String SMS_ACTIVATE_URL(Context context) {
        return BASE_URL(context, false) + "/activate/smsactivation";
    }

    public static String SMS_ACTIVATE_COMP_URL(Context context) {
        return BASE_URL(context, false) + "/activate/companysmsactivation";
    }

    public static String REGISTRATION_URL(Context context) {
        return BASE_URL(context, false) + "/merchant/register";
    }

    public static String PAYMENT_GET_ORDER_URL(Context context) {
        // The path resource is looked up by name at runtime through getIdentifier in the Context's
        // package. If no string named order_info_url exists there, the id is 0 and getString
        // throws Resources.NotFoundException.
        return BASE_URL(context, false) + context.getString(context.getResources().getIdentifier("order_info_url", "string", context.getPackageName()));
    }

    /**
     * Passing isExternal true with api_uri "X" yields "X/external/payments/confirmcard"; false
     * drops only the /external segment.
     */
    public static String PAYMENT_CONFIRM_AUTH_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/payments/confirmcard";
    }

    public static String PAYMENT_GET_INVOICE_INFO_URL(Context context){
        return BASE_URL(context, false) + "/Invoice/GetInvoiceInfo";
    }

    public static String PAYMENT_PAY_INVOICE_BY_CASH_URL(Context context){
        return BASE_URL(context, false) + "/payments/PayInvoiceByCash";
    }

    /**
     * Cash payments accept isExternal, unlike the upload variants below, which always build on the
     * plain base.
     */
    public static String PAYMENT_CASH_URL(Context context, boolean isExternal){
        return BASE_URL(context, isExternal) + "/payments/cashpayment";
    }

    public static String PAYMENT_UPLOAD_CASH_URL(Context context) {
        return BASE_URL(context, false) + "/payments/uploadcashpayment";
    }

    public static String PAYMENT_UPLOAD_CASH_REFUND_URL(Context context) {
        return BASE_URL(context, false) + "/payments/uploadrefundcashpayment";
    }

    public static String PAYMENT_PAY_AND_SIGN_INVOICE_URL(Context context){
        return BASE_URL(context, false) + "/payments/PayAndSignInvoice";
    }

    public static String PAYMENT_AUTH_URL(Context context) {
        return BASE_URL(context, false) + "/payments/auth";
    }

    /**
     * The card-data auth path accepts isExternal, while PAYMENT_AUTH_URL above and the insurance
     * variants below always use the plain base.
     */
    public static String PAYMENT_AUTH_EMV_DATA_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/payments/auth/emv";
    }

    /**
     * The path keeps its capital "Auth" exactly as written here, while INSURANCE_PAYMENT_AUTH_URL
     * uses lowercase "auth"; the string is not case-normalised.
     */
    public static String PAYMENT_AUTH_EMV_DATA_INSURANCE_URL(Context context) {
        return BASE_URL(context, false) + "/payments/Auth/insurance/emv";
    }

    public static String PAYMENT_AUTH_EMV_DATA_INSURANCE_INSTALLMENT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/Auth/insurance/installment/emv";
    }

    /**
     * Confirmation for chip data sits under /emv rather than /payments, unlike
     * PAYMENT_CONFIRM_AUTH_URL.
     */
    public static String PAYMENT_CONFIRM_AUTH_EMV_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/emv/confirm";
    }

    public static String INSURANCE_PAYMENT_AUTH_URL(Context context) {
        return BASE_URL(context, false) + "/payments/auth/insurance";
    }

    public static String INSURANCE_INSTALLMENT_PAYMENT_AUTH_URL(Context context) {
        return BASE_URL(context, false) + "/payments/auth/insurance/installment";
    }

    public static String INSURANCE_PRODUCTS_URL(Context context) {
        return BASE_URL(context, false) + "/merchant/InsuranceProducts";
    }

    public static String PAYMENT_SIGN_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/payments/sign";
    }

    public static String PAYMENT_UPLOAD_SIGN_URL(Context context){
        return BASE_URL(context, false) + "/payments/uploadsign";
    }

    public static String PAYMENT_RECEIPT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/receipt";
    }

    /**
     * Accepts isExternal and targets /payments/printReceipt; the receipt builders near the end of
     * the class hit other paths and always use the plain base.
     */
    public static String RECEIPT_4_PRINT_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/payments/printReceipt";
    }

    public static String CLOSE_SHIFT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/closeShift";
    }

    public static String PRINT_X_REPORT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/printXReport";
    }

    public static String PRINT_Z_REPORT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/printZReport";
    }

    /**
     * Z-report history takes no isExternal flag, unlike the other history lists below.
     */
    public static String HISTORY_Z_REPORTS_URL(Context context) {
        return BASE_URL(context, false) + "/history/ZReports";
    }

    /**
     * The EMV steps init, applist and selectApp all accept isExternal; the flag only inserts
     * /external after api_uri and leaves the /emv tail unchanged.
     */
    public static String EMV_INIT_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/emv/init";
    }

    public static String APP_LIST_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/emv/applist";
    }

    public static String SELECT_APP_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/emv/selectApp";
    }

    public static String HISTORY_APPROVED_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/history/approved";
    }

    public static String HISTORY_CASH_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/history/cashpayments";
    }

    public static String HISTORY_CASH_REFUNDS_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/history/cashrefunds";
    }

    public static String HISTORY_VOIDED_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/history/voided";
    }

    public static String HISTORY_DECLINED_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/history/declined";
    }

    public static String HISTORY_CHARGEBACKS_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/history/chargebacks";
    }

    public static String HISTORY_REFUNDS_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/history/refunds";
    }

    public static String VIEW_PAYMENT_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/view/payment";
    }

    public static String VIEW_REFUND_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/view/refund";
    }

    /**
     * Chargeback and installment views take no isExternal flag, unlike the payment, refund and
     * cash views around them.
     */
    public static String VIEW_CHARGEBACK_URL(Context context) {
        return BASE_URL(context, false) + "/view/chargeback";
    }

    public static String VIEW_INSTALLMENT_PAYMENT_URL(Context context) {
        return BASE_URL(context, false) + "/view/installment";
    }

    public static String VIEW_CASH_PAYMENT_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/view/cashPayment";
    }

    public static String VIEW_CASH_REFUND_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/view/cashrefund";
    }

    public static String PAYMENT_VOID_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/payments/void";
    }

    public static String PAYMENT_REFUND_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/payments/refund";
    }

    /**
     * Returns the same string as PAYMENT_CASH_REFUND_URL for the same arguments, since both append
     * /payments/refundcashpayment.
     */
    public static String CASH_PAYMENT_REFUND_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/payments/refundcashpayment";
    }

    /**
     * Of the two card refund builders, only the /emv variant below accepts isExternal.
     */
    public static String PAYMENT_REFUND_WITH_CARD_URL(Context context) {
        return BASE_URL(context, false) + "/payments/refund/withCard";
    }

    public static String PAYMENT_REFUND_WITH_CARD_EMV_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/payments/refund/withCard/emv";
    }

    public static String PAYMENT_CASH_REFUND_URL(Context context, boolean isExternal) {
        return BASE_URL(context, isExternal) + "/payments/refundcashpayment";
    }


    /**
     * Returned verbatim from help_uri, independent of api_uri and never given /external;
     * HELP_RULES_URL and HELP_FAQ_URL append to it.
     */
    public static String HELP_URL(Context context) {
        return context.getString(R.string.help_uri);
    }

    /**
     * Read from its own resource rather than built on HELP_URL, so changing help_uri leaves it as
     * it is.
     */
    public static String HELP_INSTRUCTIONS_URL(Context context) {
        return context.getString(R.string.help_instructions_uri);
    }

    public static String HELP_RULES_URL(Context context) {
        // With help_uri "H" this yields "H/help/rules", and HELP_FAQ_URL gives "H/help/faq".
        return HELP_URL(context) + "/help/rules";
    }

    public static String HELP_FAQ_URL(Context context) {
        return HELP_URL(context) + "/help/faq";
    }

    public static String REGISTER_READER_URL(Context context) {
        // Reader registration and configuration loading sit under /emv but always use the plain
        // base, with no isExternal choice.
        return BASE_URL(context, false) + "/emv/register";
    }

    public static String CONFIG_READER_URL(Context context) {
        return BASE_URL(context, false) + "/emv/LoadConfiguration";
    }

    public static String PAYMENT_PUT_RECEIPT_4_PRINT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/PutReceipt";
    }

    public static String TERMINAL_RECEIPT_4_PRINT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/printTerminalReceipt";
    }

    /**
     * Receipt creation has separate card and cash paths, createreceipt4payment here and
     * createreceipt4cash below, both on the plain base.
     */
    public static String PAYMENT_RECEIPT_4_PRINT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/createreceipt4payment";
    }

    public static String PAYMENT_RECEIPT_CASH_4_PRINT_URL(Context context){
        return BASE_URL(context, false) + "/payments/createreceipt4cash";
    }

    /**
     * Like most builders here, this one passes false and cannot reach the /external branch.
     */
    public static String APPLICATION_FEATURES_URL(Context context){
        return BASE_URL(context, false) + "/merchant/applicationfeatures";
    }


}
