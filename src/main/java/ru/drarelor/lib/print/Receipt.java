/*
 * Fixed values for a purchase or refund receipt: payment id, card type and last digits, payment
 * type, description, amount, deposit and line items. The constructor stores the caller's items
 * list as it is, so later changes to that list show here. amount and deposit are boxed and may be
 * null.
 */
package ru.drarelor.lib.print;

import java.util.ArrayList;

import ru.drarelor.merchant.common.PaymentType;

public class Receipt {
    public final String paymentId;
    public final String cardType;
    public final String lastDigits;
    public final PaymentType paymentType;
    public final String description;
    public final Double amount;
    public final Double deposit;
    public final ArrayList<ReceiptItems> items;

    public Receipt(String paymentId, String cardType, String lastDigits, PaymentType paymentType, String description,
                   Double amount, Double deposit, ArrayList<ReceiptItems> items) {
        this.paymentId = paymentId;
        this.cardType = cardType;
        this.lastDigits = lastDigits;
        this.paymentType = paymentType;
        this.description = description;
        this.amount = amount;
        this.deposit = deposit;
        this.items = items;
    }
}
