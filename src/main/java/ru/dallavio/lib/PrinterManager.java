/*
 * Keeps one shared connection to a DPP-250 printer over a Bluetooth RFCOMM socket and runs print
 * jobs in the background. getInstance creates the instance once from the application context and
 * replaces the listener on every call, so callbacks go to the latest caller. tryConnect opens the
 * socket off the UI thread and stores the socket, printer and address only once the streams are
 * ready. Each print method runs a PrintTask that reports inProgress, done, then success or error
 * to the listener. destroy closes the socket and drops the printer.
 */
package ru.dallavio.lib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.datecs.api.printer.Printer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import ru.drarelor.merchant.common.logger.Logger;

/**
 * Принтер DPP-250 по Bluetooth (SPP). Один на приложение, слушатель меняется при каждом getInstance.
 */
public class PrinterManager {

    /**
     * Service record UUID the RFCOMM socket connects to.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Created and read under the class lock in getInstance.
     */
    private static PrinterManager instance;

    private final Context context;
    private OnPrinterListener listener;
    private BluetoothSocket socket;
    private Printer printer;
    private String address;

    public interface OnPrinterListener {
        void connecting();
        void connected(Drawable icon, String name);
        void inProgress(String s);
        void done();
        void error(String s);
        void toast(String s);
        void success();
    }

    private PrinterManager(Context context) {
        this.context = context;
    }

    public static synchronized PrinterManager getInstance(OnPrinterListener listener, Activity activity) {
        if (instance == null) {
            // The application context is kept rather than the Activity, so the single instance
            // outlives the screen that first created it.
            instance = new PrinterManager(activity.getApplicationContext());
        }
        instance.listener = listener;
        return instance;
    }

    public void tryConnect(final String mac) throws IOException {
        Logger.log("PrinterManager - tryConnect " + mac);
        listener.connecting();
        listener.toast(context.getString(R.string.msg_connecting));

        // The device and socket are built on the calling thread and may throw IOException straight
        // to the caller; only connect() runs in the background.
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        final BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);

        // The outcome is returned as a value rather than thrown, so onPostExecute, which runs on
        // the UI thread, chooses between success and error.
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    s.connect();
                    return null;
                } catch (IOException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (e != null) {
                    Logger.log(e);
                    // A failed socket is closed before the error is reported. String.valueOf turns
                    // a null exception message into the text "null".
                    close(s);
                    listener.error(String.valueOf(e.getMessage()));
                    return;
                }
                try {
                    printer = new Printer(s.getInputStream(), s.getOutputStream());
                } catch (IOException ioe) {
                    close(s);
                    listener.error(String.valueOf(ioe.getMessage()));
                    return;
                }
                // The fields change only after both streams are obtained, so a failed attempt
                // leaves any earlier socket and printer in place.
                socket = s;
                address = mac;
                listener.toast(context.getString(R.string.msg_connected));
                Drawable icon = context.getResources().getDrawable(R.drawable.printer);
                // Gives the icon bounds equal to its own size, so the listener can draw it without
                // setting them.
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                listener.connected(icon, device.getName());
            }
        }.execute();
    }

    public String getAddress() {
        return address;
    }

    public void printHello() {
        new PrintTask() {
            @Override
            void print() throws Exception {
                // Resets the printer and selects code table 17, then sends the text through
                // PrinterUtils.convert as UTF-16BE and feeds paper.
                printer.reset();
                printer.selectCodetable(17);
                printer.printText(PrinterUtils.convert(new StringBuilder("Принтер DPP-250 подключён")).toString(), "utf-16be");
                printer.printTaggedText("{br}");
                printer.feedPaper(110);
            }
        }.execute();
    }

    public void printTerminalReceipt(final String outlet, final Double amount, final Double fee, final String cardApplication,
                                     final String cardNumber, final String cardApplicationId, final Integer operationNumber,
                                     final String rrn, final String authCode, final String mid, final Integer terminal,
                                     final Date dateTime, final String desc, final String company, final String companyInn,
                                     final String organization, final String organizationInn, final String phone) {
        new PrintTask() {
            @Override
            void print() throws Exception {
                // Formatting is done by PrinterUtils; this task only runs it in the background
                // against the current printer.
                PrinterUtils.printReceipt(context, printer, outlet, amount, fee, cardApplication, cardNumber, cardApplicationId,
                        operationNumber, rrn, authCode, mid, terminal, dateTime, desc, company, companyInn, organization,
                        organizationInn, phone);
            }
        }.execute();
    }

    public void printReceipt(final Bitmap logo, final Bitmap signature, final String title, final String company,
                             final String companyAddress, final String phone, final String inn, final String receiptNum,
                             final String cardType, final String sum, final String vatSum, final int vat, final String deposit,
                             final String change, final String desc, final String dateTime, final String cashier,
                             final int receiptType, final String[] ofdLines, final Bitmap qr) {
        new PrintTask() {
            @Override
            void print() throws Exception {
                PrinterUtils.printReceipt(context, printer, logo, signature, title, company, companyAddress, phone, inn,
                        receiptNum, cardType, sum, vatSum, vat, deposit, change, desc, dateTime, cashier, receiptType,
                        ofdLines, qr);
            }
        }.execute();
    }

    public void printReport(final Bitmap logo, final String company, final String companyAddress, final String phone,
                            final String inn, final ArrayList<String> items) {
        new PrintTask() {
            @Override
            void print() throws Exception {
                PrinterUtils.printReport(context, printer, logo, company, companyAddress, phone, inn, items);
            }
        }.execute();
    }

    public synchronized void destroy() {
        // When not connected, close receives null and does nothing. address is not cleared, so
        // getAddress still returns the last connected printer.
        close(socket);
        socket = null;
        printer = null;
    }

    private static void close(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Logger.log(e);
            }
        }
    }

    /** Печать в фоне: inProgress, печать, done, затем success или error */
    private abstract class PrintTask extends AsyncTask<Void, Void, Exception> {

        /**
         * Runs on the background thread and uses the printer field as it is at that moment.
         */
        abstract void print() throws Exception;

        @Override
        protected void onPreExecute() {
            listener.inProgress("Печать…");
        }

        @Override
        protected Exception doInBackground(Void... params) {
            // Any exception from print is returned as the result instead of escaping the
            // background thread.
            try {
                print();
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            // done is called in both cases before success or error, so the listener can close its
            // progress display first.
            listener.done();
            if (e == null) {
                listener.success();
            } else {
                Logger.log(e);
                listener.error(String.valueOf(e.getMessage()));
            }
        }
    }
}
