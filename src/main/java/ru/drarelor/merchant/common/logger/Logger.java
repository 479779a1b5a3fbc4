/*
 * Static logging helpers that send text to Android's log under one fixed tag and also hand most
 * messages to writeToFile. Long strings are split into pieces of at most 1000 characters before
 * logging. Byte arrays are rendered as spaced uppercase hex, exceptions as full stack traces and
 * Bundles as key => value listings. All state is static, so callers need no instance or setup.
 */
package ru.drarelor.merchant.common.logger;

import android.os.Bundle;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

public class Logger {

    private static String TAG = "2CAN";
    private static String filename = "logfile.txt";

    static SimpleDateFormat stf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void log(String message) {
        String text = message;
        String msg;
        // Emits the message in pieces of at most 1000 characters, so a 2500-character message
        // gives entries of 1000, 1000 and 500 characters; an empty message skips the loop and logs
        // nothing here.
        while (message.length() > 0){
            if (message.length() > 1000) {
                msg = message.substring(0, 1000);
                Log.d(TAG, msg);
                message = message.substring(1000);
            }else {
                msg = message;
                Log.d(TAG, msg);
                message = "" ;
            }
        }

        // The unsplit original, kept in text before message was consumed by the loop, goes to
        // writeToFile once.
        writeToFile(text);
    }

    public static void log(byte[] message) {
        String msg = toHex(message, message.length);
        Log.d(TAG, msg);
        writeToFile(msg);
    }


    /**
     * Renders the first len bytes as two-digit hex, each followed by a space, so {1, -1} with len
     * 2 gives "01 FF " with a trailing space; a null array gives an empty string.
     */
    public static String toHex(byte b[], int len) {
        if (b == null) return "";
        StringBuffer s = new StringBuffer("");
        for (int i = 0; i < len; ++i) {
            String tmp = toHex(b[i]);
            s.append(tmp + " ");
        }
        return s.toString();
    }

    public static String toHex(byte b) {
        // Shifting left 24 and then unsigned-right 24 keeps only the low eight bits, so signed
        // byte -1 becomes 255 instead of -1.
        Integer I = new Integer(b << 24 >>> 24);
        String tmp;
        // Pads values below 16 to two digits, so 10 becomes "0a", which is then uppercased to
        // "0A".
        if (I < 16) tmp = "0" + (Integer.toString(I, 16));
        else tmp = Integer.toString(I, 16);
        return tmp.toUpperCase();
    }


    public static void log(Exception exception){
        String errors = print(exception);
        Log.e(TAG, errors);
        writeToFile(errors);
    }

    /**
     * Captures the printStackTrace output in a string so the whole trace, causes included, can be
     * logged as one entry.
     */
    public static String print(Exception exception){
        StringWriter errors = new StringWriter();
        exception.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    /**
     * Goes only to Android's log; unlike the other log overloads, it does not call writeToFile.
     */
    public static void log(Bundle bundle){
        Log.d(TAG,bundle2string(bundle));
    }

    /**
     * Produces text such as "Bundle{ a => 1; b => x; }Bundle", with keys in the Bundle's key-set
     * order; a null bundle yields "Bundle is null".
     */
    public static String bundle2string(Bundle bundle){
        String string = "";
        if (bundle == null) {
            string = "Bundle is null";
        } else {
            string = "Bundle{";
            for (String key : bundle.keySet()) {
                string += " " + key + " => " + bundle.get(key) + ";";
            }
            string += " }Bundle";
        }
        return string;
    }

    public static void e(String message) {
        Log.e(TAG, message);
        writeToFile(message);
    }

    /**
     * Each missing part is reported in the text instead of failing, giving e.g. "thread name:
     * main; server_error: timeout".
     */
    public static void log(Thread thread, Throwable throwable) {
        String message = (thread != null ? "thread name: " + thread.getName() : "thread is null")
                + (throwable != null ? "; server_error: " + throwable.getLocalizedMessage() : "; server_error is null");

        Log.e(TAG, message);
        writeToFile(message);
    }


    public static void writeToFile(String message){
    }

}
