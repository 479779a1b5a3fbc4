/*
 * Static helpers that build a print library Receipt from intent extras or from a prepared
 * Receipt4Print. The two intent-based builders share one rule: a cash receipt with no deposit uses
 * the amount as its deposit.
 */
package ru.drarelor.merchant.view.pages.print2;

import android.content.Intent;

import java.util.ArrayList;

import ru.drarelor.lib.print.Receipt;
import ru.drarelor.lib.print.ReceiptItems;
import ru.drarelor.merchant.business.domain.print.Receipt4Print;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.utils.CardTypeConverter;

public class PrintTools {

    public static Receipt getRefundReceipt(PaymentType paymentType, Intent intent) {
        double amount = 0D;
        // The amount prefers "refundSum", then "amount", then 0.0. For example, an intent with
        // only amount 200.0 gives 200.0.
        if (intent.hasExtra("refundSum")) {
            amount = intent.getDoubleExtra("refundSum", amount);
        } else {
            amount = intent.getDoubleExtra("amount", amount);
        }
        Double deposit = intent.getDoubleExtra(Extras.deposit, 0);
        // Cash with no deposit: a refund of 80.0 and no deposit extra gives deposit 80.0. Unlike
        // the refund receipt in PrintActivity, this one keeps the deposit.
        if (PaymentType.cash.equals(paymentType) && deposit == 0) {
            deposit = amount;
        }
        return new Receipt(intent.getStringExtra(Extras.paymentId), null, null, paymentType, null, amount, deposit, null);
    }

    /**
     * Builds a purchase receipt with the card type, last digits and full description from the
     * intent; the items list is passed through as given.
     */
    public static Receipt getReceipt(PaymentType paymentType, ArrayList<ReceiptItems> items, Intent intent) {
        Double amount = intent.getDoubleExtra("amount", 0);
        Double deposit = intent.getDoubleExtra(Extras.deposit, 0);
        if (PaymentType.cash.equals(paymentType) && deposit == 0) {
            deposit = amount;
        }
        return new Receipt(intent.getStringExtra(Extras.paymentId),
                intent.getStringExtra(Extras.cardType),
                intent.getStringExtra(Extras.lastDigits),
                paymentType,
                intent.getStringExtra(Extras.descfull),
                amount,
                deposit,
                items);
    }

    /**
     * The payment id is the ptk as text, and the card type is the name of the constant that
     * CardTypeConverter returns. The amount is fixed at 0.0 and the item list is empty.
     */
    public static Receipt getReceipt(final ReceiptType receiptType, final PaymentType paymentType, final Receipt4Print receiptParam) {

        ArrayList<ReceiptItems> items = new ArrayList<>();

        return new Receipt(
                String.valueOf(receiptParam.ptk),
                CardTypeConverter.fromInt(receiptParam.cardType).name(),
                receiptParam.lastFourDigits,
                paymentType,
                null,
                0D,
                receiptParam.deposit,
                items);
    }
}
