/*
 * Works out the payment type and receipt type from intent extras, the intent action and a refund
 * flag, and picks the signature prompt text for a payment type.
 */
package ru.drarelor.merchant.utils;

import android.content.Context;
import android.os.Bundle;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;

public class PaymentTypeConverter {
    /**
     * Tries Extras.type first, as an enum name and then as a positive integer code, and only after
     * that tries Extras.paymentType. The result is null when neither key gives a value.
     */
    public static PaymentType get(Bundle extras){
        PaymentType result = null;
        if(extras.containsKey(Extras.type)){
            String typeStr = extras.getString(Extras.type);
            // Bundle.getString returns null when the stored value is not a String, which is how an
            // integer code reaches the else branch.
            if(typeStr != null){
                try{
                // An unknown name makes valueOf throw; the exception is swallowed and the
                // paymentType key is tried next.
                return PaymentType.valueOf(typeStr);
                }catch (Exception ignored){

                }
            }
            else
            {
                int type = extras.getInt(Extras.type, -1);
                // A missing key gives the default -1, so only positive codes are converted; 0 is
                // treated as absent.
                if(type>0)
                    return PaymentType.valueOf(type);
            }
        }
        if(extras.containsKey(Extras.paymentType)){
            // Extras.paymentType may hold the enum itself, an Integer code, or any other object
            // whose text is the enum name.
            Object pt = extras.get(Extras.paymentType);
            if(pt instanceof PaymentType)
                result = (PaymentType) pt;
            else
            if(pt instanceof Integer)
                result = PaymentType.valueOf((Integer) pt);
            else
            if(pt!=null) {
                try{
                result = PaymentType.valueOf(String.valueOf(pt));
                }catch (Exception ignored){

                }
            }
            else
                result = (PaymentType)extras.getSerializable(Extras.paymentType);
        }
        return result;
    }
    public static String getSignatureInfo(PaymentType paymentType, Context context){
        // Only periodicWriteOf gets the periodic write-off prompt; every other type, including
        // null, gets the general signing prompt.
        return PaymentType.periodicWriteOf.equals(paymentType) ? context.getString(R.string.periodic_write_off_signing_please) : context.getString(R.string.signing_please);
    }
    public static ReceiptType get(PaymentType type, boolean isRefund){
        ReceiptType result = null;
        // Only cash and card map to a receipt type, with the refund variant chosen by the flag;
        // every other type returns null, and a null type throws NullPointerException in the
        // switch.
        switch (type){
            case cash:
                result = isRefund ? ReceiptType.refundCash : ReceiptType.cash;
                break;
            case card:
                result = isRefund ? ReceiptType.refundCard : ReceiptType.card;
                break;
        }
        return result;
    }

    public static PaymentType get(String intentAction) {
        // Only the return-cash action maps to cash; every other action, including null, maps to
        // card.
        return "ru.drarelor.RETURN_CASH_PAYMENT".equals(intentAction) ? PaymentType.cash : PaymentType.card;
    }
}
