/*
 * Base screen for printing on a paired Bluetooth printer through PrinterManager; subclasses supply
 * print() and nextStep(). Control runs from create, through a request to enable Bluetooth if
 * needed, into waitForDevice. That method checks the saved printer address and its bond, starts a
 * 50-second watchdog and asks PrinterManager to connect. PrinterManager reports back through the
 * OnPrinterListener callbacks: connected() calls the subclass's print(), success() stops the
 * watchdog and moves on to nextStep, and error() or the watchdog's expiry show a retry/cancel
 * alert. The manager lives from onPostResume to onPause, and State drives the connection box and
 * progress bar.
 */
package ru.drarelor.merchant.view.pages.print;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import ru.dallavio.lib.PrinterManager;
import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.ConfirmAlert;
import ru.drarelor.merchant.view.components.notify.Notify;

/**
 * Экран печати. Появляется при клике на кнопку печати квитанции или при  завершении транзакции.
 * <p/>
 * Если не удалось соединиться с DPP250 то появляется alert и предлагает пере попытаться.
 * Если соединение или печать не завершились за 50 секунд, то выключаем блютуз
 * и показываем алерт об ошибке.
 */
public abstract class APrintActivity extends ALocationActivity implements PrinterManager.OnPrinterListener {

    /**
     * Passed to PrinterManager.printReceipt as the argument between dateTime and the receipt type
     * value.
     */
    public static final String FAKE_CASHIER =  "#1";

    /**
     * The alert shown by waitForDevice or error. onPause dismisses it, and waitForDevice dismisses
     * an earlier one before showing a new one.
     */
    Dialog dialog;
    /**
     * Request codes that onActivityResult matches: enabling Bluetooth, and returning from printer
     * setup.
     */
    private static final int REQUEST_ENABLE_BT = 1301;
    private static final int REQUEST_DEVICE = 1302;
    /**
     * Set true when an attempt ends by success, error or watchdog expiry; reset to false when
     * create or waitForDevice starts a new attempt.
     */
    protected boolean printFinished = false;
    /**
     * The running watchdog, or null. waitForDevice does nothing while it is non-null, so no second
     * connect starts during an attempt.
     */
    CountDownTimer scheduler;
    /**
     * Created in onPostResume and waitForDevice; destroyed and set to null in onPause.
     */
    private PrinterManager printerManager;
    /**
     * Last message shown by toast(), used to skip consecutive repeats.
     */
    private String toast;
    /**
     * True between onPostResume and onPause.
     */
    protected boolean isActive = false;
    /**
     * Null until the first setCurrentState call, so the first call with disconnected counts as a
     * change and is applied.
     */
    private State currentState;




    protected abstract boolean isReceiptLocal();

    /**
     * A call with the state already held is ignored. Any change makes connectedBox visible;
     * connected hides the progress bar, connecting and printing show it, and disconnected leaves
     * the bar as it was.
     */
    public void setCurrentState(State currentState) {
        if (!currentState.equals(this.currentState)) {
            this.currentState = currentState;
            Logger.log("Change state: " + this.currentState);

            findViewById(R.id.connectedBox).setVisibility(View.VISIBLE);
            if (!State.disconnected.equals(this.currentState)) {
                if (State.connected.equals(this.currentState)) {
                    findViewById(R.id.progressBarRenamed).setVisibility(View.GONE);
                } else if (State.connecting.equals(this.currentState)) {
                    findViewById(R.id.progressBarRenamed).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.progressBarRenamed).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected enum State {
        disconnected, connected, connecting, printing
    }

    @Override
    protected void create() {
        // The screen starts from disconnected. A device without a Bluetooth adapter only reaches
        // closePage.
        setCurrentState(State.disconnected);
        printFinished = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                // запрос на подключение bluetooth
                enableBluetooth();
            } else {
                // выбор сопряженного bluetooth
                waitForDevice();
            }

        } else {
            // оборудование не поддерживает bluetooth
            closePage();
        }
    }

    @Override
    protected void onPause() {
        try {
            // Dismissal errors are swallowed so the teardown below still runs.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e){}


        isActive = false;
        // The watchdog is stopped before the manager is destroyed, so it does not fire, turn off
        // Bluetooth and show an alert for a paused screen.
        watchdogStop();
        // Relies on onPostResume having created the manager; it is rebuilt there on the next
        // resume.
        printerManager.destroy();
        printerManager = null;
        Logger.log("APrintActivity - onPause");
        super.onPause();
    }
    @Override
    protected void onStop() {
        Logger.log("APrintActivity - onStop");
        super.onStop();
    }
    @Override
    protected void onResume() {
        Logger.log("APrintActivity - onResume");
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Each resume starts from disconnected with a fresh PrinterManager built for this
        // activity, matching the destroy in onPause.
        setCurrentState(State.disconnected);
        printerManager = PrinterManager.getInstance(this, getActivity());
        isActive = true;
        Logger.log("APrintActivity - onPostResume");
    }

    @Override
    protected void onStart() {
        Logger.log("APrintActivity - onStart");
        super.onStart();
    }

    @Override
    protected void onDestroy() {

        Logger.log("APrintActivity - onDestroy");

        super.onDestroy();

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResultLog(requestCode, resultCode, data);
        // Only the two print-related request codes are handled here; every other code goes to the
        // base class.
        switch (requestCode) {
            case REQUEST_DEVICE:
                Logger.log("AprintActivity onActivityResult - REQUEST_DEVICE");
                // back from the printer setup: print on the printer connected there, or offer it again
                waitForDevice();
                break;
            case REQUEST_ENABLE_BT:
                Logger.log("AprintActivity onActivityResult - REQUEST_ENABLE_BT");
                // Declining to enable Bluetooth leads to closePage instead of another attempt.
                if (resultCode == Activity.RESULT_OK) {
                    waitForDevice();
                } else {
                    closePage();
                }
                break;
            default:
                Logger.log("AprintActivity onActivityResult - go to parents");
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.print_receipt_act;
    }

    /**
     * Hands ViewLocator.finActivity this activity, its launching intent and the code of
     * APIResult.success.
     */
    protected void finishActivity() {
        ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
    }


    /**
     * Ignored while a watchdog is running, which keeps one connection attempt at a time.
     */
    private void waitForDevice() {
        Logger.log("APrintActivity - waitForDevice");
        if (scheduler == null) {
            printFinished = false;
            setCurrentState(State.connecting);
            String dpp = settings.getDpp250();
            // An address that is null or has at most two characters, such as "" or "ab", counts as
            // no printer chosen. A longer one must also belong to a bonded device.
            boolean deviceSelected = dpp != null && dpp.length() > 2;
            if (deviceSelected) {
                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Bluetooth may have been turned off since create. Enabling is requested again,
                // the REQUEST_ENABLE_BT result calls this method again, and no watchdog starts on
                // this path.
                if (!adapter.isEnabled()) {
                    // bluetooth выключен, просим его включить
                    enableBluetooth();
                    return;
                }

                BluetoothDevice bd = adapter.getRemoteDevice(dpp);

                deviceSelected = bd != null && bd.getBondState() == BluetoothDevice.BOND_BONDED;
            }
            // Without a usable printer, the previous alert is closed and a new one offers printer
            // setup (which returns through REQUEST_DEVICE) or skipping printing through nextStep.
            if (!deviceSelected) {
                Logger.log("APrintActivity - DPP is not configured");
                try {
                    if (dialog != null && dialog.isShowing()) {
                        Logger.log("APrintActivity - dismiss the dialog");
                        dialog.dismiss();
                    }
                } catch (Exception e) {

                }
                dialog = ConfirmAlert.show(getString(R.string.error),
                        getString(R.string.dpp250_disconnected),
                        getString(R.string.connect),
                        getString(R.string.esc),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {

                                startActivityForResult(new Intent(getIntent()).setClass(getActivity(),
                                        ((IApp) getApplication()).getIIntentCreator().getSetupDpp250Activity()), REQUEST_DEVICE);

                            }
                        }, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                nextStep();
                            }
                        }, getActivity());
                Logger.log("APrintActivity - end of alert");
            } else {
                // The watchdog starts before the connect attempt, so a connect that never reports
                // back still ends after 50 seconds.
                watchdogStart();
                 printerManager = PrinterManager.getInstance(this, getActivity());
                 try {
                     // An IOException goes through error(), the same path as an error the listener
                     // reports: the watchdog stops and a retry is offered.
                     printerManager.tryConnect(dpp);
                 } catch (IOException e) {
                     Logger.log(e);
                     error(String.valueOf(e.getMessage()));
                 }

            }
        }
    }


    /**
     * Opens the system dialog for turning Bluetooth on; onActivityResult handles the answer under
     * REQUEST_ENABLE_BT.
     */
    private void enableBluetooth() {
        Logger.log("enableBluetooth");
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }


    @Override
    public void connecting() {
        setCurrentState(State.connecting);
        Logger.log("APrintActivity - connecting");
    }

    @Override
    public void inProgress(String message) {
        Logger.log("APrintActivity - inProgress");
        setCurrentState(State.printing);
    }

    @Override
    public void done() {
        Logger.log("APrintActivity - done");
    }

    @Override
    public void error(final String message) {
        Logger.log("APrintActivity - error: " + message);
        watchdogStop();
        printFinished = true;
        dialog = ConfirmAlert.show(
                getString(R.string.error),
                getString(R.string.connect_failed),
                getString(R.string.another_attempt),
                getString(R.string.canceling),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        APrintActivity.this.waitForDevice();
                    }
                },
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        APrintActivity.this.finishActivity();
                    }
                },
                getActivity());
    }

    @Override
    public void toast(String message) {
        if (!Objects.equals(toast, message)) {
            toast = message;
            Logger.log("APrintActivity - toast: " + message);
            Notify.show(getActivity(), message);
        }
    }

    @Override
    public void connected(Drawable d, String name) {
        Logger.log("APrintActivity - connected");
        setCurrentState(State.connected);
        ((TextView) findViewById(R.id.tvPrinterName)).setText(name);
        ((TextView) findViewById(R.id.tvPrinterName)).setCompoundDrawables(d, null, null, null);
        print();
    }

    @Override
    public void success() {
        Logger.log("APrintActivity - success");
        watchdogStop();
        printFinished = true;
        Notify.show(getActivity(), getString(R.string.receipt_printed));
        nextStep();
    }


    /**
     * переход к следующему шагу после печати или отказа от неё
     */
    @Override
    public abstract void nextStep();

    /**
     * True when the intent carries a refundSum extra, even if the receipt type is card, or when
     * the type is refundCard or refundCash.
     */
    public boolean isRefund() {

        return getIntent().hasExtra("refundSum")
                || ReceiptType.refundCard.equals(getReceiptType())
                || ReceiptType.refundCash.equals(getReceiptType());
    }

    protected abstract void print();


    private void closePage() {
        Logger.log("closePage");
    }

    /**
     * A missing receiptType extra defaults to card, so printReceipt always has a type value to
     * pass.
     */
    protected ReceiptType getReceiptType() {
        ReceiptType receiptType = (ReceiptType) getIntent().getSerializableExtra("receiptType");
        if (receiptType == null) {
            receiptType = ReceiptType.card;
        }
        return receiptType;
    }

    protected void printTerminalReceipt(String shopName,
                                        Double amount,
                                        Double fee,
                                        String applicationName,
                                        String applicationCardNo,
                                        String applicationId,
                                        Integer operationNumber,
                                        String receiptReference,
                                        String authCode,
                                        String merchantId,
                                        Integer terminalId,
                                        Date receiptTime,
                                        String description,
                                        String companyName,
                                        String companyINN,
                                        String organization,
                                        String organizationInn,
                                        String shopPhone) {
        Logger.log("bluetoothDevice.printTerminalReceipt start");
        // The manager is created here if onPause has cleared it.
        if (printerManager == null) {
            printerManager = PrinterManager.getInstance(this, getActivity());
        }
        printerManager.printTerminalReceipt(shopName, amount, fee, applicationName, applicationCardNo, applicationId, operationNumber, receiptReference, authCode,merchantId,
                terminalId, receiptTime, description, companyName, companyINN, organization, organizationInn, shopPhone);
        Logger.log("bluetoothDevice.printTerminalReceipt done");
    }

    protected void printReceipt(Bitmap logo,
                                Bitmap signature,
                                String title,
                                String company,
                                String companyAddress,
                                String phone,
                                String inn,
                                String receiptNum,
                                String cardType,
                                String sum,
                                String vatSum,
                                int vat,
                                String deposit,
                                String change,
                                String desc,
                                String dateTime,
                                String[] ofdLines,
                                Bitmap qrcode) {
        Logger.log("printerManager.printReceipt start");
        // Same on-demand creation as in printTerminalReceipt.
        if (printerManager == null) {
            printerManager = PrinterManager.getInstance(this, getActivity());
        }
        printerManager.printReceipt(logo,
                signature,
                title,
                company,
                companyAddress,
                phone,
                inn,
                receiptNum,
                cardType,
                sum,
                vatSum,
                vat,
                deposit,
                change,
                desc, dateTime,
                FAKE_CASHIER,
                getReceiptType().value(),
                ofdLines,
                qrcode);

        Logger.log("bluetoothDevice.printReceipt done");
    }

    protected void printReport(Bitmap logo,
                               String shopName,
                               String shopAddress,
                               String shopPhone,
                               String shopINN,
                               ArrayList<String> attributes) {
        Logger.log("bluetoothDevice.printReport start");
        // Unlike the two receipt methods, this does not create a missing manager, so it must be
        // called while printerManager is set, as it is on the path from connected() to print().
        printerManager.printReport(logo, shopName, shopAddress, shopPhone, shopINN, attributes);
        Logger.log("bluetoothDevice.printReport done");
    }

    /**
     * Any earlier timer is cancelled first, so one watchdog runs at a time. Ticks at the 40 000 ms
     * interval only log; the work happens in onFinish after 50 000 ms.
     */
    private synchronized void watchdogStart() {
        Logger.log("APrintActivity - watchdog - start");
        if (scheduler != null) {
            scheduler.cancel();
        }

        scheduler = new CountDownTimer(50 * 1000, 40 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.log("APrintActivity - watchdog - onTick");
            }

            @Override
            public void onFinish() {
                Logger.log("APrintActivity - watchdog - onFinish");
                try {
                    Logger.log("yeeeee");
                    // scheduler is cleared first so the finished timer no longer blocks
                    // waitForDevice. Bluetooth is then turned off. The alert's retry asks to
                    // enable it again, which comes back through REQUEST_ENABLE_BT into
                    // waitForDevice; cancel calls nextStep.
                    scheduler = null;
                    printFinished = true;
                    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    adapter.disable();

                    ConfirmAlert.show(
                    getString(R.string.error),
                    getString(R.string.connect_failed),
                    getString(R.string.another_attempt),
                    getString(R.string.canceling),
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    setCurrentState(State.disconnected);
                                    enableBluetooth();
                                }
                            },
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    nextStep();
                                }
                            },
                            getActivity());
                } catch (Exception e) {
                    Logger.log("shit...");
                    Logger.log("CountDownTimer onFinish");
                }
            }
        };
        scheduler.start();
    }

    /**
     * Does nothing when no timer is running. Otherwise it cancels the timer and clears scheduler
     * so waitForDevice can run again.
     */
    private synchronized void watchdogStop() {
        if (scheduler != null) {
            Logger.log("APrintActivity - watchdog - cancel");
            scheduler.cancel();
            scheduler = null;
        }
    }

}
