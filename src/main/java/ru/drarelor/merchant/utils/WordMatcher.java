/*
 * Chooses the Russian plural form of a word from string resources for a given count. Most methods
 * decide between forms with regular expressions on the decimal text of the count, but refundWord
 * and chargebackWord compare the count with 1 directly. The methods are static and independent,
 * and each one only needs a Context to load strings.
 */
package ru.drarelor.merchant.utils;

import android.content.Context;

import java.util.regex.Pattern;

import ru.drarelor.merchant.R;

public class WordMatcher {

    public static String wordOperation(Context context, int count) {
        // With matches() the whole number must end in 1 without a 1 directly before it: 1, 21 and
        // 101 match, but 11 and 111 do not. A negative count never matches because the minus sign
        // is not a digit.
        Pattern p1 = Pattern.compile("(\\d*[02-9])?1$");
        // Matches numbers that end in 2, 3 or 4 with no 1 directly before it, such as 2, 23 and
        // 104, but not 12 to 14.
        Pattern p2 = Pattern.compile("(\\d*[02-9])?[2-4]$");
        // Counts that match the first pattern get operation_1 and every other count gets
        // operation_2, including those that match the second pattern.
        return p1.matcher(Integer.toString(count)).matches()?
                context.getString(R.string.operation_1)
                :
                p2.matcher(Integer.toString(count)).matches()?
                        context.getString(R.string.operation_2)
                        :
                        context.getString(R.string.operation_2);
    }

    public static String wordForm(Context context, int count) {
        Pattern pattern = Pattern.compile("(\\d*[02-9])?1$");
        Pattern pattern2 = Pattern.compile("(\\d*[02-9])?[2-4]$");
        // Gives three forms, for example 1 gives pay_1, 3 gives pay_2, and 5 or 12 give pay_5.
        return pattern.matcher(Integer.toString(count)).matches()?
                context.getString(R.string.pay_1)
                :
                pattern2.matcher(Integer.toString(count)).matches()?
                        context.getString(R.string.pay_2)
                        :
                        context.getString(R.string.pay_5);
    }

    public static String declinedWord(Context context, int count) {
        Pattern pattern = Pattern.compile("(\\d*[02-9])?1$");
        // Only the singular rule is tested, so 21 gives declined_1 while 2, 5 and 11 give
        // declined_2.
        return pattern.matcher(Integer.toString(count)).matches()?
                context.getString(R.string.declined_1)
                :
                context.getString(R.string.declined_2);
    }

    public static String voidedWord(Context context, int count) {
        Pattern pattern = Pattern.compile("(\\d*[02-9])?1$");
        return pattern.matcher(Integer.toString(count)).matches()?
                context.getString(R.string.voided_1)
                :
                context.getString(R.string.voided_2);
    }

    public static String approvedWord(Context context, int count) {
        Pattern pattern = Pattern.compile("(\\d*[02-9])?1$");
        return pattern.matcher(Integer.toString(count)).matches()?
                context.getString(R.string.approved_1)
                :
                context.getString(R.string.approved_2);
    }

    public static String refundWord(Context context, int count) {
        // Only exactly 1 gives the singular form here, so 21 gives refund_2, unlike the
        // regex-based methods.
        return count == 1?
                context.getString(R.string.refund_1)
                :
                context.getString(R.string.refund_2);
    }

    public static String chargebackWord(Context context, int count) {
        // The same exact comparison as refundWord, so 21 gives chargeback_2.
        return count == 1?
                context.getString(R.string.chargeback_1)
                :
                context.getString(R.string.chargeback_2);
    }
}
