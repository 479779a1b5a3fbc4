/*
 * Formats receipts and reports and sends them to a printer through the Datecs Printer API, at a
 * width of 32 characters per line. Each print entry point starts with a printer reset. It then
 * calls private section printers (header, fiscal lines, signature, closing text, separator) in a
 * fixed order and ends with a paper feed. Every text line passes through convert before printing,
 * and space padding centers a string or pushes a value to the right edge. Bitmaps passed in are
 * copied to pixel arrays and then recycled.
 */
package ru.dallavio.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.datecs.api.printer.Printer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;

/**
 * Holds only static methods and no state; the 32-column line width is repeated as a literal in
 * printPair and toCenterIfPossible.
 */
public class PrinterUtils
{
    /**
     * Rewrites the builder in place and returns the same instance. Each char at or above 'А'
     * (U+0410, 1040) is shifted down by 848, so 'А' becomes 192 and 'я' (1103) becomes 255. Latin
     * letters, digits and punctuation are below 1040 and pass unchanged.
     */
    public static StringBuilder convert(StringBuilder buf)
    {
        int diff = 848;
        for (int i = 0; i < buf.length(); i++)
        {
            char c = buf.charAt(i);
            if (c >= 'А') buf.setCharAt(i, (char) (c - diff));
        }
        return buf;
    }

    /**
     * Builds n spaces by replacing the n NUL chars of a fresh array. Zero gives an empty string
     * and a negative n throws NegativeArraySizeException; printPair only calls this when the pair
     * fits, so n is at least 1.
     */
    private static String nSpaces(int n)
    {
        return new String(new char[n]).replace("\0", " ");
    }

    /**
     * Prints a label and a value as one 32-character line with the value flush right. If they
     * can't fit with at least one space between them, it prints two lines instead: the label
     * left-aligned, then the value right-aligned.
     */
    private static void printPair(Printer mPrinter, String first, String second)
            throws
            IOException
    {
        // Example: "Tea" (3) and "10.00" (5) need 9 columns, so they share one line padded with 24
        // spaces to exactly 32 chars. A 20-char label with a 12-char value needs 33 columns and
        // splits.
        if (first.length() + second.length() + 1 > 32)
        {
            mPrinter.printTaggedText("{reset}{left}");
            mPrinter.printTaggedText(convert(new StringBuilder(first)).toString(), "utf-16be");
            mPrinter.printTaggedText("{br}");
            mPrinter.printTaggedText("{reset}{right}");
            mPrinter.printTaggedText(convert(new StringBuilder(second)).toString(), "utf-16be");
            mPrinter.printTaggedText("{br}");
        }
        else
        {
            mPrinter.printTaggedText("{reset}{left}");
            mPrinter.printTaggedText(convert(
                    new StringBuilder(first + nSpaces(32 - first.length() - second.length()) + second)).toString(),
                                     "utf-16be");
            mPrinter.printTaggedText("{br}");
        }
    }
    
    /**
     * Prints a card-payment receipt as one labelled line per field, with the labels taken from
     * string resources. Null strings and Integers are concatenated as the text "null" rather than
     * failing.
     */
    public static void printReceipt(Context context, Printer mPrinter,
            String outlet,
            Double amount,
            Double fee,
            String cardApplication,
            String cardNumber,
            String cardApplicationId,
            Integer operationNumber,
            String rrn,
            String authCode,
            String mid,
            Integer terminal,
            Date dateTime,
            String desc,
            String company,
            String companyInn,
            String organization,
            String organizationInn,
            String phone)
            throws Exception
    {
        // Reset and code table selection come before any text, so every line below is printed
        // under code table 17.
        mPrinter.reset();
        mPrinter.selectCodetable(17);
        mPrinter.printText(
                convert(toCenterIfPossible(context.getString(R.string.terminal_receipt))).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.outlet) + outlet)).toString(),
                           "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(
                            context.getString(R.string.amount_title) + SystemTools.doubleFormat(amount) + " " + context.getString(R.string.r))).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(
                context.getString(R.string.fee) + SystemTools.doubleFormat(fee) + " " + context.getString(R.string.r))).toString(),
                "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(
                context.getString(R.string.card_title) + cardApplication + " " + cardNumber)).toString(),
                "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.emv_app) + cardApplication)).toString(),
                "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(
                convert(new StringBuilder(context.getString(R.string.emv_aid) + cardApplicationId)).toString(),
                "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(
                convert(new StringBuilder(context.getString(R.string.operation_number) + operationNumber)).toString(),
                "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.rnn) + rrn)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.auth_code) + authCode)).toString(),
                "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.mid) + mid)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.terminal) + terminal)).toString(),
                "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(
                convert(new StringBuilder(context.getString(R.string.date_time) + SystemTools.formatDate4(dateTime)))
                        .toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.desc) + desc)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(
                context.getString(R.string.organization_title) + organization + context.getString(R.string.inn_title)
                        + organizationInn)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(
                new StringBuilder(context.getString(R.string.company_title) + company + context.getString(R.string.inn_title)
                        + companyInn)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.phone) + phone)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        // Feeds 30 after the last line, less than the 200 used by the other entry points.
        mPrinter.feedPaper(30);
    }

    /**
     * Prints a sale or refund receipt in a fixed order: optional logo, header with totals, fiscal
     * lines, optional signature, thanks line, optional QR image, then a feed of 200. Each section
     * helper returns true or throws, so every logged result is true, and a printer failure
     * propagates and skips the later sections. logo, mySignature and QrCode are recycled once
     * printed.
     */
    public static void printReceipt(
            Context context, Printer mPrinter,
            Bitmap logo,
            Bitmap mySignature,
            String title, String company, String companyAddress, String phone, String inn, String receiptNum,
            String cardType, String sum,
            String vatSum, int vat, String deposit,
            String change, String desc, String dateTime, String casher, int typeReceipt,
            String[] OFDPrintText, Bitmap QrCode)
            throws Exception
    {
        if(logo != null){
            boolean res = printLogo(mPrinter, logo);
            Logger.log("printed logo "+res);
        }
        boolean res = printHeader(context, mPrinter, title, company, companyAddress, phone, inn, cardType, sum, vatSum, vat, deposit, change, desc, dateTime, casher, typeReceipt, receiptNum);
        Logger.log("printed header " + res);
        res = printFP(context, mPrinter, receiptNum, OFDPrintText);
        Logger.log("printed footer " + res);
        if(mySignature != null){
            res = printSignature(context, mPrinter, mySignature);
            Logger.log("printed signature " + res);
        }
        res = printEnd(context, mPrinter);
        Log.d("2can", "printed end "+res);
        if(QrCode != null){
            res = printLogo(mPrinter, QrCode);
            Logger.log("printed QrCode "+res);
        }
        mPrinter.feedPaper(200);
    }

    /**
     * Prints a report: optional logo, a header titled with the session_closed string that holds
     * the company block and the free text, then a dashed separator and a feed of 200.
     */
    public static void printReport(
            Context context, Printer mPrinter,
            Bitmap logo,
            String company,  String companyAddress, String phone, String inn, String text)
            throws Exception
    {
        if(logo != null){
            boolean res = printLogo(mPrinter, logo);
            Logger.log("printed logo "+res);
        }
        boolean res = printHeader(context, mPrinter, company, companyAddress, phone, inn, text);
        Logger.log("printed header " + res);
        res = printFin(mPrinter);
        Log.d("2can", "printed fin "+res);
        mPrinter.feedPaper(200);
    }

    /**
     * Same flow as the text report, but without the title line; the body comes from items, which
     * the list variant of printHeader needs to hold at least three entries.
     */
    public static void printReport(
            Context context, Printer mPrinter,
            Bitmap logo,
            String company,  String companyAddress, String phone, String inn, ArrayList<String> items)
            throws Exception
    {
        if(logo != null){
            boolean res = printLogo(mPrinter, logo);
            Logger.log("printed logo "+res);
        }
        boolean res = printHeader(context, mPrinter, company, companyAddress, phone, inn, items);
        Logger.log("printed header " + res);
        res = printFin(mPrinter);
        Log.d("2can", "printed fin "+res);
        mPrinter.feedPaper(200);
    }

    /**
     * Prints the receipt body and ends with feedPaper(20) before the fiscal lines. title, company
     * and companyAddress go through toCenterIfPossible and must be non-null. inn and casher fall
     * back to empty text when null.
     */
    private static boolean printHeader(
            Context context, Printer mPrinter,
            String title, String company, String companyAddress, String phone, String inn, String cardType, String sum,
            String vatSum, int vat, String deposit,
                                       String change, String desc, String dateTime,String casher, int typeReceipt, String receiptNum)
            throws Exception
    {
        mPrinter.reset();

        mPrinter.selectCodetable(17);
        mPrinter.printText(convert(toCenterIfPossible(title)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(toCenterIfPossible(company)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(toCenterIfPossible(companyAddress)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.inn_)+(inn == null ? "" : inn))).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        if(phone != null) {
            mPrinter.printText(convert(new StringBuilder(context.getString(R.string.phone_) + phone)).toString(), "utf-16be");
            mPrinter.printTaggedText("{br}");
        }
        // With cardType set, the cash label is printed only when deposit is also set; otherwise an
        // empty string and a line break are sent.
        if(cardType != null){
            String cash = deposit != null ? convert(new StringBuilder(context.getString(R.string.cash))).toString() : "";
            mPrinter.printTaggedText(cash, "utf-16be");
            mPrinter.printTaggedText("{br}");
        }

        // typeReceipt values 3 to 6 inclusive select the refund label; every other value gets the
        // payment label.
        if(typeReceipt >= 3 && typeReceipt <= 6){
            mPrinter.printText(convert(new StringBuilder(context.getString(R.string.refund_dp))).toString(), "utf-16be");
            mPrinter.printTaggedText("{br}");
        }else {
            mPrinter.printText(convert(new StringBuilder(context.getString(R.string.payment_dp))).toString(), "utf-16be");
            mPrinter.printTaggedText("{br}");
        }

        // Pairs the description with quantity 1 and the sum: desc "Coffee" and sum "150.00" give
        // the value "  1  150.00" plus the currency string, which printPair keeps on one line or
        // wraps.
        if(desc != null){
            printPair(mPrinter, desc, "  1  "+sum + context.getString(R.string.r));
        }
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.total))).toString(), "utf-16be");
        mPrinter.printTaggedText("{reset}{right}");
        mPrinter.printTaggedText(convert(new StringBuilder(sum + context.getString(R.string.r))).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.vat)+vat+"%: ")).toString(), "utf-16be");
        mPrinter.printTaggedText("{reset}{right}");
        mPrinter.printTaggedText(convert(new StringBuilder(vatSum + context.getString(R.string.r))).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        // Cash received and change print only when deposit is set; change itself is not checked,
        // and a null value prints as "null".
        if(deposit != null){
            mPrinter.printText(convert(new StringBuilder(context.getString(R.string.cash_got))).toString(), "utf-16be");
            mPrinter.printTaggedText("{reset}{right}");
            mPrinter.printTaggedText(convert(new StringBuilder(deposit + context.getString(R.string.r))).toString(), "utf-16be");
            mPrinter.printTaggedText("{br}");
            mPrinter.printText(convert(new StringBuilder(context.getString(R.string.change))).toString(), "utf-16be");
            mPrinter.printTaggedText("{reset}{right}");
            mPrinter.printTaggedText(convert(new StringBuilder(change + context.getString(R.string.r))).toString(), "utf-16be");
            mPrinter.printTaggedText("{br}");
        }
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.date_time_))).toString(), "utf-16be");
        mPrinter.printTaggedText("{reset}{left}");
        // dateTime is wrapped directly in a StringBuilder, so a null value throws
        // NullPointerException here.
        mPrinter.printTaggedText(convert(new StringBuilder(dateTime)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.casher)+(casher == null ? "" : casher))).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");

        mPrinter.feedPaper(20);
        return true;
    }

    /**
     * Prints the company block, then reads items by position: 0 and 1 as a pair, 2 on its own
     * line, and consecutive pairs from 3 on. A list with fewer than three entries throws
     * IndexOutOfBoundsException.
     */
    private static boolean printHeader(
            Context context, Printer mPrinter,
                                       String company, String companyAddress, String phone, String inn,ArrayList<String> items)
            throws Exception
    {
        mPrinter.reset();

        mPrinter.selectCodetable(17);
        mPrinter.printText(convert(toCenterIfPossible(company)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(toCenterIfPossible(companyAddress)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.inn_)+(inn == null ? "" : inn))).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        if(phone != null) {
            mPrinter.printText(convert(new StringBuilder(context.getString(R.string.phone_) + phone)).toString(), "utf-16be");
            mPrinter.printTaggedText("{br}");
        }
        printPair(mPrinter, items.get(0), items.get(1));
        mPrinter.printText(convert(new StringBuilder(items.get(2))).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        // Java evaluates the arguments left to right, so get(i++) reads the label and get(i) the
        // next entry. Each pass therefore consumes two entries, and the bound size - 1 keeps the
        // second index valid. With seven entries the pairs are (3,4) and (5,6). With eight, the
        // same pairs print and entry 7 has no partner and is not printed.
        for(int i = 3; i < items.size() - 1; i++){
            printPair(mPrinter, items.get(i++), items.get(i));
        }

        mPrinter.feedPaper(20);
        return true;
    }

    private static boolean printHeader(
            Context context, Printer mPrinter,
            String company, String companyAddress, String phone, String inn, String text)
            throws Exception
    {
        mPrinter.reset();

        mPrinter.selectCodetable(17);
        mPrinter.printText(convert(toCenterIfPossible(context.getString(R.string.session_closed))).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(toCenterIfPossible(company)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(toCenterIfPossible(companyAddress)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.inn_)+(inn == null ? "" : inn))).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        if(phone != null) {
            mPrinter.printText(convert(new StringBuilder(context.getString(R.string.phone_) + phone)).toString(), "utf-16be");
            mPrinter.printTaggedText("{br}");
        }
        mPrinter.printText(convert(new StringBuilder(text)).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");

        mPrinter.feedPaper(20);
        return true;
    }

    /**
     * Copies the bitmap's pixels into a row-major int array with stride width, recycles the
     * bitmap, then resets the printer and sends the array as an image with a feed of 20. The array
     * holds width × height ints (384 × 100 gives 38,400). The pixels must be read before recycle,
     * which releases the bitmap's pixel memory.
     */
    private static boolean printLogo(Printer mPrinter, Bitmap bitmap)
            throws Exception
    {
        // масштабирование картинки отключено
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        final int pixels[] = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        mPrinter.reset();
        mPrinter.printImage(pixels, width, height, 1, true);
        mPrinter.feedPaper(20);
        return true;
    }



    /**
     * Prints the signature label, then the bitmap the same way printLogo does: pixels copied,
     * bitmap recycled, image sent, feed of 20.
     */
    private static boolean printSignature(
            Context context, Printer mPrinter,
            Bitmap signature)
            throws Exception
    {
        mPrinter.printText(convert(new StringBuilder(context.getString(R.string.signature))).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        mPrinter.reset();

        // масштабирование картинки отключено
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        int width = signature.getWidth();
        int height = signature.getHeight();

        final int[] mSignature = new int[width * height];
        signature.getPixels(mSignature, 0, width, 0, 0, width, height);
        signature.recycle();
        mPrinter.reset();
        mPrinter.printImage(mSignature, width, height, 1, true);
        mPrinter.feedPaper(20);
        return true;
    }

    /**
     * Prints the fp label only when receiptNum is null, then each OFDPrintText entry on its own
     * line in array order. An empty array adds no lines; a null array or null entry throws
     * NullPointerException.
     */
    private  static boolean printFP(Context context, Printer mPrinter, String receiptNum, String[] OFDPrintText)
            throws Exception
    {
        mPrinter.reset();
        mPrinter.selectCodetable(17);
        if(receiptNum == null){
            mPrinter.printText(convert(new StringBuilder(context.getString(R.string.fp))).toString(), "utf-16be");
            mPrinter.printTaggedText("{br}");
        }
        for(String s:OFDPrintText){
            mPrinter.printText(convert(new StringBuilder(s)).toString(), "utf-16be");
            mPrinter.printTaggedText("{br}");
        }
        return true;
    }

    /**
     * Indents the thanks string by a fixed eight spaces instead of using toCenterIfPossible.
     */
    private  static boolean
    printEnd(Context context,Printer mPrinter)
            throws Exception
    {
        mPrinter.reset();
        mPrinter.selectCodetable(17);
        mPrinter.printText(convert(new StringBuilder("        "+context.getString(R.string.thanks))).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        return true;
    }


    /**
     * Prints a row of 27 dashes as the closing separator of reports.
     */
    private  static boolean printFin(Printer mPrinter) throws
            Exception
    {
        mPrinter.selectCodetable(17);
        mPrinter.reset();
        mPrinter.printText(convert(new StringBuilder("---------------------------")).toString(), "utf-16be");
        mPrinter.printTaggedText("{br}");
        return true;
    }

    /**
     * Left-pads the text with half of the free space on a 32-column line and adds no trailing
     * spaces. For "Receipt" (7 chars) the pad is (32 - 7) / 2 = 12; integer division rounds down,
     * so an odd leftover stays on the right. Text of 40 chars gives (32 - 40) / 2 = -4, which
     * Math.max clamps to 0. A null argument throws NullPointerException.
     */
    private static StringBuilder toCenterIfPossible(String what)
    {
        StringBuilder sbCompany = new StringBuilder();
        int nSpaces2 = Math.max(0, (32 - what.length()) / 2);
        for (int i = 0; i < nSpaces2; i++)
        {
            sbCompany.append(" ");
        }
        sbCompany.append(what);
        return sbCompany;
    }
}
