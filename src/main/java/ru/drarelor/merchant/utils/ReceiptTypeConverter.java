/*
 * Maps a payment intent action string to the receipt type to print.
 */
package ru.drarelor.merchant.utils;

import ru.drarelor.merchant.business.domain.print.ReceiptType;

public class ReceiptTypeConverter {
    public static ReceiptType get(String intentAction){
        ReceiptType result = null;
        // A switch on a null String throws NullPointerException; an action that matches none of
        // the five cases returns null.
        switch (intentAction){
            case "ru.drarelor.PAYMENT":
                result = ReceiptType.card;
                break;
            case "ru.drarelor.CASH_PAYMENT":
                result = ReceiptType.cash;
                break;
            case "ru.drarelor.CANCEL_PAYMENT":
                result = ReceiptType.voidCard;
                break;
            case "ru.drarelor.RETURN_PAYMENT":
                result = ReceiptType.refundCard;
                break;
            case "ru.drarelor.RETURN_CASH_PAYMENT":
                result = ReceiptType.refundCash;
                break;
        }
        return result;
    }
}
