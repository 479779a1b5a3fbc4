/*
 * Static helpers for display formatting and input checks. They build month-name dates from string
 * resources and format money with comma decimals and space grouping. They also compute day
 * boundaries and month steps with Calendar, check email and phone patterns, parse numbers
 * leniently, and report the app version name and a screen density bucket. Methods that need month
 * names take a Context to resolve the resource ids held in monthName or shortMonths. Some
 * formatters are shared static SimpleDateFormat fields, while the others create a formatter on
 * each call.
 */
package ru.drarelor.merchant.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.drarelor.merchant.common.R;

public class SystemTools {

    /**
     * All four are long values: the first two equal 5 * 60 * 1000 = 300000, SLEEP is 1000 and
     * LIVE_TIME is 60000.
     */
    public static final long WAIT_SIGN_SENDING = 5 * 60 * 1000;
    public static final long VALID_PAYMENT_TIME = 5 * 60 * 1000;
    public static final long SLEEP = 1000;
    public static final long LIVE_TIME = 60000;

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December, so the order
     * here must stay January first.
     */
    static int[] monthName = new int[]{R.string.jan, R.string.feb, R.string.mar, R.string.apr, R.string.may, R.string.jun, R.string.jul, R.string.aug, R.string.sep, R.string.oct, R.string.nov, R.string.dec};

    public static final int[] shortMonths = {R.string.jan_, R.string.feb_, R.string.mar_, R.string.apr_,
            R.string.may_, R.string.jun_, R.string.jul_, R.string.aug_, R.string.sep_, R.string.oct_,
            R.string.nov_, R.string.dec_};


    /**
     * Resolves each short month id through the Context in the same January-first order, returning
     * a 12-element array.
     */
    public static String[] monthNameShort(Context context) {
        int length = shortMonths.length;
        String[] months = new String[length];
        for(int i = 0; i < length; i++) months[i] = context.getString(shortMonths[i]);
        return months;
    }


    public static String formatDateTime(String format, Date date) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    public static String formatDate(Context context, long date){
        // The hyphen is a placeholder: after formatting, replace swaps it for the lowercased month
        // text, so day 7 of March gives "07 " + month text + " " + year + " г". The Cyrillic
        // letter is not a pattern letter, so SimpleDateFormat copies it literally.
        SimpleDateFormat df = new SimpleDateFormat("dd - yyyy г");
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        String sMonth = context.getString(monthName[cal.get(Calendar.MONTH)]).toLowerCase();
        return df.format(new Date(date)).replace("-", sMonth);
    }

    public static String formatDate3 (Context context, long date) {
        // Same substitution without the trailing letter, giving day, month text and year.
        SimpleDateFormat df = new SimpleDateFormat("dd - yyyy");
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        String sMonth = context.getString(monthName[cal.get(Calendar.MONTH)]).toLowerCase();
        return df.format(new Date(date)).replace("-", sMonth);
    }

    public static String formatDate2(Context context, long date){
        // Day and month text only, so day 7 gives "07 " followed by the month text.
        SimpleDateFormat df = new SimpleDateFormat("dd -");
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        String sMonth = context.getString(monthName[cal.get(Calendar.MONTH)]).toLowerCase();
        return df.format(new Date(date)).replace("-", sMonth);
    }

    /**
     * Always shows two decimals with a comma separator and space grouping, so 1234567.891 gives "1
     * 234 567,89".
     */
    public static String doubleFormat(double value) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');
        otherSymbols.setGroupingSeparator(' ');
        DecimalFormat df = new DecimalFormat("#,##0.00", otherSymbols);
        return df.format(value);
    }

    /**
     * Same layout with a dot decimal separator, so the same value gives "1 234 567.89".
     */
    public static String doubleFormatPoint(double value) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(' ');
        DecimalFormat df = new DecimalFormat("#,##0.00", otherSymbols);
        return df.format(value);
    }

    /**
     * Treats value as hundredths: -123456 gives rub "1 234" and kop "56", joined as "-1 234,56".
     * The sign is added separately because integer division truncates toward zero, so -5/100 is 0
     * and would lose it; -5 gives "-0,05".
     */
    public static String doubleFormat(int value) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');
        otherSymbols.setGroupingSeparator(' ');
        DecimalFormat df1 = new DecimalFormat("#,##0", otherSymbols);
        DecimalFormat df2 = new DecimalFormat("00", otherSymbols);
        String rub = df1.format(Math.abs(value/100));
        String kop = df2.format(Math.abs(value%100));
        return (value < 0 ? "-" : "") + rub + "," + kop;
    }

    public static String doubleFormat(String amount) {
        // Null or empty input is formatted as "0,00".
        if(amount == null || amount.length() == 0) amount = "0";
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');
        otherSymbols.setGroupingSeparator(' ');
        DecimalFormat df = new DecimalFormat("#,##0.00", otherSymbols);
        // Spaces are stripped and a comma becomes a dot before parsing, so "1 234,5" gives "1
        // 234,50"; text that Double.valueOf cannot parse throws NumberFormatException out of this
        // method.
        return df.format(Double.valueOf(amount.replace(" ", "").replace(',', '.')));
    }


    /**
     * The whole string must match: dot-separated runs of letters, digits, underscore or hyphen,
     * then an @, then a domain of such runs ending in a dot and at least two letters. A domain
     * with no dot therefore fails.
     */
    public static boolean checkEmail(String email) {
        final String regex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        boolean matchFound = m.matches();
        return matchFound;
    }

    public static boolean checkPhone(String phone) {
        // matches() needs the whole string to fit: one optional leading plus, then eleven or more
        // digits. Spaces, brackets or hyphens make it fail, as does a ten-digit number.
        final String regex = "[+]{0,1}[0-9]{11,}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        boolean matchFound = m.matches();
        return matchFound;
    }

    /**
     * A single formatter shared by every formatTime call instead of one built per call.
     */
    static SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
    public static String formatTime(Date dateTime){
        return stf.format(dateTime);
    }

    /**
     * Returns midnight, 00:00:00.000, of the day containing date in the default time zone.
     */
    public static Date getStartTime(Long date){
        Calendar dateToDisplay = Calendar.getInstance();
        dateToDisplay.setTimeInMillis(date);
        dateToDisplay.set(Calendar.HOUR_OF_DAY, 0);
        dateToDisplay.set(Calendar.MINUTE, 0);
        dateToDisplay.set(Calendar.SECOND, 0);
        dateToDisplay.set(Calendar.MILLISECOND, 0);

        return dateToDisplay.getTime();
    }

    /**
     * Moves to 23:59:59 of the same day in the default time zone, pairing with getStartTime to
     * bound a day.
     */
    public static Date getEndTime(Long date){
        Calendar dateToDisplay = Calendar.getInstance();
        dateToDisplay.setTimeInMillis(date);
        dateToDisplay.set(Calendar.HOUR_OF_DAY, 23);
        dateToDisplay.set(Calendar.MINUTE, 59);
        dateToDisplay.set(Calendar.SECOND, 59);

        return dateToDisplay.getTime();
    }

    /**
     * Lenient counterpart of doubleFormat(String), with the same space and comma cleanup, but
     * null, empty or unparsable text yields 0 instead of throwing. For example, "1 234,56" gives
     * 1234.56 and "abc" gives 0.
     */
    public static double tryParse(String value){
        double res = 0;
        if(value == null || value.length() == 0) return res;
        String val = value.replace(" ", "").replace(',', '.');
        try {
            res = Double.valueOf(val);
        } catch (Exception e){

        }
        return res;
    }

    public static String getVersionName(Context context) {
        // The placeholder " - " is returned when the package manager cannot find the app's own
        // package.
        String version = " - ";
        try {
            PackageInfo info = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Shared by both formatDate4 overloads, giving zero-padded year-month-day hour:minute:second
     * text.
     */
    static SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String formatDate4(long date){
        return dt.format(new Date(date));
    }

    public static String formatDate4(Date date){
        return dt.format(date);
    }

    /**
     * Calendar.add rolls the year as needed and clamps the day to the length of the target month,
     * so adding 1 to the 31st of January gives the last day of February; inc may be negative.
     */
    public static Date incMonth(long date, int inc){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        cal.add(Calendar.MONTH, inc);
        return cal.getTime();
    }

    /**
     * 125 gives m = 2, s = 5 and "2 мин 5 сек", while 120 gives "2 мин " with a trailing space.
     * Zero or any negative value gives an empty string, since m is then not positive and s is the
     * non-positive remainder.
     */
    public static String timeFormat(int sec) {
        int m, s;
        String res = "";
        m = sec / 60;
        if(m > 0) res = m + " мин ";
        s = sec - m * 60;
        if(s > 0) res = res + s + " сек";
        return res;
    }

    /**
     * Checks thresholds from the highest down, so a density of 2.625 falls to "xhdpi" and anything
     * below 1.0 is "ldpi".
     */
    public static String getDensityName(Context context){
        float density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) return "xxxhdpi";
        if (density >= 3.0) return "xxhdpi";
        if (density >= 2.0) return "xhdpi";
        if (density >= 1.5) return "hdpi";
        if (density >= 1.0) return "mdpi";
        return "ldpi";
    }

}
