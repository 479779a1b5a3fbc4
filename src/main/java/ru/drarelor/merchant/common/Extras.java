/*
 * Constant key names for Intent and Bundle extras, one string per key. Each value is spelled
 * exactly like its field name, so sender and receiver share one spelling.
 */
package ru.drarelor.merchant.common;

/** Ключи extra для Intent и Bundle */
public final class Extras {

    /**
     * Keys are kept in alphabetical order, which makes duplicates easy to spot. Two keys with the
     * same string would overwrite each other in a Bundle. Changing a value stops reading of any
     * extra that was stored under the old string.
     */
    public static final String address = "address";
    public static final String authCode = "authCode";
    public static final String cardType = "cardType";
    public static final String confirmRefund = "confirmRefund";
    public static final String date = "date";
    public static final String dateTime = "dateTime";
    public static final String deposit = "deposit";
    public static final String desc = "desc";
    public static final String desc_id = "desc_id";
    public static final String descfull = "descfull";
    public static final String deviceModel = "deviceModel";
    public static final String goHome = "goHome";
    public static final String hideKeyBoard = "hideKeyBoard";
    public static final String isEmergency = "isEmergency";
    public static final String isLocalFiscalization = "isLocalFiscalization";
    public static final String lastDigits = "lastDigits";
    public static final String offlineNumber = "offlineNumber";
    public static final String offlinePaymentDateTime = "offlinePaymentDateTime";
    public static final String pan = "pan";
    public static final String payment = "payment";
    public static final String paymentId = "paymentId";
    public static final String paymentType = "paymentType";
    public static final String receipt = "receipt";
    public static final String reportType = "reportType";
    public static final String time = "time";
    public static final String title = "title";
    public static final String track = "track";
    public static final String turningNext = "turningNext";
    public static final String type = "type";
    public static final String updateAvailable = "updateAvailable";
    public static final String url = "url";

    /**
     * The private constructor blocks instances, since the class only holds constants.
     */
    private Extras() {
    }
}
