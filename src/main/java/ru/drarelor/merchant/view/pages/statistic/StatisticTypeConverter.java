/*
 * Maps each StatisticType to display text and to related domain types. Captions, count-based words
 * and empty-day messages come from string resources and WordMatcher, and getDescription joins them
 * into HTML summaries. The last two methods convert a statistic type to a receipt type or payment
 * type, returning null where no mapping exists.
 */
package ru.drarelor.merchant.view.pages.statistic;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.WordMatcher;

public class StatisticTypeConverter {
    /**
     * Installment uses the approved caption; the default branch is reached only by an unlisted
     * constant.
     */
    public static String getCaption(Context context, StatisticType type) {
        String caption;
        switch (type) {
            case approved:
                caption = context.getString(R.string.approved_title);
                break;
            case voided:
                caption = context.getString(R.string.voided_title);
                break;
            case declined:
                caption = context.getString(R.string.declined_title);
                break;
            case installment:
                caption = context.getString(R.string.approved_title);
                break;
            case cash:
                caption = context.getString(R.string.cash_title);
                break;
            case cashrefunds:
                caption = context.getString(R.string.cash_refunds_title);
                break;
            case refunds:
                caption = context.getString(R.string.refund_title);
                break;
            case chargeback:
                caption = context.getString(R.string.chargeback_title);
                break;
            default:
                caption = "undefined";
                break;
        }
        return caption;
    }

    /**
     * Lowercases the name before valueOf, so "APPROVED" matches approved; a null, unknown or
     * differently spelled name gives approved.
     */
    public static StatisticType fromString(String type) {
        if (type != null) {
            try {
                return StatisticType.valueOf(type.toLowerCase());
            } catch (IllegalArgumentException e) {
            }
        }
        return StatisticType.approved;
    }

    /**
     * Picks the count-dependent verb for the summary; installment and cash share the approved
     * wording, and both refund kinds share one word.
     */
    private static String wordMatcherWord(Context context, StatisticType type, int count) {
        String word;
        switch (type) {
            case approved:
                word = WordMatcher.approvedWord(context, count);
                break;
            case voided:
                word = WordMatcher.voidedWord(context, count);
                break;
            case declined:
                word = WordMatcher.declinedWord(context, count);
                break;
            case installment:
                word = WordMatcher.approvedWord(context, count);
                break;
            case cash:
                word = WordMatcher.approvedWord(context, count);
                break;
            case refunds:
            case cashrefunds:
                word = WordMatcher.refundWord(context, count);
                break;
            case chargeback:
                word = WordMatcher.chargebackWord(context, count);
                break;
            default:
                word = "";
                break;
        }
        return word;
    }

    /**
     * Message for a day with no payments; installment and cash share the approved message, and
     * both refund kinds share the refund message.
     */
    private static String haveNotPaymentDesc(Context context, StatisticType type) {
        String message;
        switch (type) {
            case approved:
                message = context.getString(R.string.have_not_approved);
                break;
            case voided:
                message = context.getString(R.string.have_not_voided);
                break;
            case declined:
                message = context.getString(R.string.have_not_declined);
                break;
            case installment:
                message = context.getString(R.string.have_not_approved);
                break;
            case cash:
                message = context.getString(R.string.have_not_approved);
                break;
            case cashrefunds:
            case refunds:
                message = context.getString(R.string.have_not_refund);
                break;
            case chargeback:
                message = context.getString(R.string.have_not_chargeback);
                break;
            default:
                message = "";
                break;
        }
        return message;
    }

    /**
     * With a positive count, e.g. 3, the result is "<b>date</b>. word <b>3</b> form<br/>" followed
     * by the on_sum string and the bold amount with currency; with zero it is the za string, the
     * bold date and the empty-day message.
     */
    public static Spanned getDescription(Context context, StatisticType type, int count, double price, String formattedDate) {
        return count > 0 ? Html.fromHtml("<b>" + formattedDate + "</b>" + ". " + wordMatcherWord(context, type, count)
                + " <b>" + count + "</b> " + WordMatcher.wordForm(context, count) + "<br/>" + context.getString(R.string.on_sum) + " <b>"
                + SystemTools.doubleFormat(price) + " " + context.getString(R.string.r) + "</b>") : Html.fromHtml(context
                .getString(R.string.za) + " <b>" + formattedDate + "</b>" + ". " + haveNotPaymentDesc(context, type));
    }

    /**
     * Same choice as the dated form, but with no date and no bold markup.
     */
    public static Spanned getDescription(Context context, StatisticType type, int count, double price) {
        return count > 0 ? Html.fromHtml(wordMatcherWord(context, type, count)
                + " " + count + " " + WordMatcher.wordForm(context, count) + "<br/>" + context.getString(R.string.on_sum) + " "
                + SystemTools.doubleFormat(price) + " " + context.getString(R.string.r)) : Html.fromHtml(haveNotPaymentDesc
                (context, type));
    }

    /**
     * approved and installment give card, cash gives cash, cashrefunds gives refundCash, voided
     * gives voidCard, and chargeback, declined and refunds all give refundCard.
     */
    public static ReceiptType toReceiptType(StatisticType type) {
        ReceiptType receiptType;
        switch (type) {
            case approved:
            case installment:
                receiptType = ReceiptType.card;
                break;
            case cash:
                receiptType = ReceiptType.cash;
                break;
            case cashrefunds:
                receiptType = ReceiptType.refundCash;
                break;
            case chargeback:
            case declined:
            case refunds:
                receiptType = ReceiptType.refundCard;
                break;
            case voided:
                receiptType = ReceiptType.voidCard;
                break;
            default:
                receiptType = null;
                break;
        }
        return receiptType;
    }

    /**
     * Only approved and installment (card) and cash (cash) have a payment type; every other type
     * returns null.
     */
    public static PaymentType toPaymentType(StatisticType type) {
        PaymentType paymentType;
        switch (type) {
            case approved:
            case installment:
                paymentType = PaymentType.card;
                break;
            case cash:
                paymentType = PaymentType.cash;
                break;
            default:
                paymentType = null;
                break;
        }
        return paymentType;
    }
}
