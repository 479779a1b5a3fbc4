/*
 * Prints one receipt on a connected printer and then passes control onward. create() settles the
 * receipt type from the intent and, when no prepared receipt object is passed, builds a Receipt
 * from the amount, deposit and item extras. onResume() schedules doPrint() six seconds later, and
 * onPause() cancels it. The printer answers through success() and error(), which clear
 * printInProgress and show dialogs that lead to nextStep(), a retry, a session close or
 * printCanceled(). When fiscalization is required, cancelling runs taskVoid, which cash-refunds or
 * voids the payment on the service before the activity finishes.
 */
package ru.drarelor.merchant.view.pages.print2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.ArrayList;

import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.Receipt;
import ru.drarelor.lib.print.ReceiptItems;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.EnableStatus;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ParcelableObject;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.order.Invoice;
import ru.drarelor.merchant.business.domain.print.Receipt4Print;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4Print;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.PaymentTypeConverter;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.ConfirmAlert;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.uiasync.AAsync;
import ru.drarelor.merchant.view.uiasync.Task;

public abstract class PrintActivity extends AEcrActivity implements IBluetoothDeviceListener {

    /**
     * Static, so every instance posts to the same Handler, and removeCallbacksAndMessages(null) in
     * onPause() drops every pending callback on it, not only this instance's.
     */
    static final Handler handler = new Handler();
    /**
     * Keeps doPrint() from issuing a second print call. It is set once a print call is made and
     * cleared by success() and error(), so a retry from the error dialog or after a session close
     * can print again.
     */
    boolean printInProgress = false;
    /**
     * Built in create() only when neither the receipt4print nor the terminalReceipt4print extra
     * holds a value; otherwise it stays null and doPrint() prints from the extra instead.
     */
    Receipt receipt;
    /**
     * Taken from the "receiptType" extra or derived from the payment type in create(). It also
     * decides isRefund() and the route that nextStep() takes.
     */
    protected ReceiptType receiptType = null;
    /**
     * Runs from printCanceled() when fiscalization is required and cancels the payment on the
     * service; the outcome either finishes with payment_canceled or shows an alert before
     * finishing with a different result code.
     */
    private Task taskVoid = new Task(new AAsync(this) {

        @Override
        public ResponseBase sendToService(Object... params) {
            ResponseBase resp = null;
            PaymentType pt = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);


            // Cash payments go through cashRefund with the amount and description from
            // getAmount()/getDesc(); every other payment type, including a missing one, goes
            // through pVoid with only the payment id.
            if (PaymentType.cash.equals(pt)) {
                String paymentId = getIntent().getStringExtra(Extras.paymentId);
                // The seventh argument is true when there is no payment id or when the intent
                // carries an offline payment date-time. For example, a null paymentId gives true
                // even without that extra. The last argument is true only for the API3 entry
                // point.
                resp = new PaymentService(getApplicationContext()).cashRefund(
                        paymentId,
                        settings.getDeviceId(),
                        HashStore.getHash(getActivity()),
                        getAmount(),
                        getDesc(),
                        getString(R.string.fiscalization_cancel),
                        paymentId == null || getIntent().hasExtra(Extras.offlinePaymentDateTime),
                        def.entryPoint == EntryPoint.API3
                );
            } else {
                resp = new PaymentService(getApplicationContext()).pVoid(
                        getIntent().getStringExtra(Extras.paymentId),
                        settings.getDeviceId(),
                        HashStore.getHash(getActivity())
                );
            }
            return resp;
        }

        @Override
        public void successResult(ResponseBase response) {
            ViewLocator.finActivity(getActivity(), getIntent(), APIResult.payment_canceled.code);
        }

        @Override
        public void errorResult(ResponseBase response) {
            // On failure the user must confirm the alert, and only then does the activity finish,
            // with the payment_canceled_still_5_minutes code instead of payment_canceled.
            Alert.show(getString(R.string.attention), getString(R.string.payment_canceled_in_5_minutes), getString(R.string.ok), new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    ViewLocator.finActivity(getActivity(), getIntent(), APIResult.payment_canceled_still_5_minutes.code);
                }
            }, getActivity());
        }
    }, this);


    /**
     * True when the intent has a "refundSum" extra or the receipt type is refundCard or
     * refundCash. Before create() sets receiptType, only the extra counts.
     */
    protected boolean isRefund() {
        return getIntent().hasExtra("refundSum") || ReceiptType.refundCard.equals(receiptType) || ReceiptType.refundCash.equals(receiptType);
    }

    protected Double getAmount() {
        // A refund type without a "refundSum" extra reads the default, so receiptType refundCash
        // with no refundSum gives 0.0, not the "amount" extra.
        return isRefund() ? getIntent().getDoubleExtra("refundSum", 0D) : getIntent().getDoubleExtra("amount", 0D);
    }

    protected String getDesc() {
        // In refund mode the description comes from "refundDesc" and is null when that extra is
        // absent.
        return isRefund() ? getIntent().getStringExtra("refundDesc") : getIntent().getStringExtra(Extras.desc);
    }


    @Override
    protected void create() {
        super.create();

        boolean receipt4PrintNotNull = false;
        boolean terminalReceipt4PrintNotNull = false;

        Logger.log("APrintActivity - create");

        final Intent intent = getIntent();

        PaymentType paymentType = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);
        // An explicit receipt type in the intent wins; otherwise it is derived from the payment
        // type, and a null payment type is passed through to the converter as is.
        receiptType = (ReceiptType) getIntent().getSerializableExtra("receiptType");

        if (receiptType == null) {
            receiptType = PaymentTypeConverter.get(paymentType, false);
        }


        // Each flag ends up true only when its extra is present and non-null.
        if (!intent.hasExtra("receipt4print")) {
            receipt4PrintNotNull = false;
        } else {
            if (getIntent().getParcelableExtra("receipt4print") == null) {
                receipt4PrintNotNull = false;
            } else {
                receipt4PrintNotNull = true;
            }
        }

        if (!intent.hasExtra("terminalReceipt4print")) {
            terminalReceipt4PrintNotNull = false;
        } else {
            if (getIntent().getParcelableExtra("terminalReceipt4print") == null) {
                terminalReceipt4PrintNotNull = false;
            } else {
                terminalReceipt4PrintNotNull = true;
            }
        }


        // A prepared receipt extra takes precedence, and nothing is built in that case; the
        // Receipt below is built only when both extras are absent.
        if (receipt4PrintNotNull) {
            Logger.log("receipt4Print is " + (getIntent().getParcelableExtra("receipt4print")));
        } else if (terminalReceipt4PrintNotNull) {
            Logger.log("terminalReceipt4print is " + (getIntent().getParcelableExtra("terminalReceipt4print")));
        } else {

            Logger.log("receipt4Print=null && terminalReceipt4print=null");
            Logger.log("PrintActivity paymentType " + paymentType + " receiptType " + receiptType);

            // With no payment type, cash, refundCash and voidCash receipt types map to cash and
            // all other types map to card; with neither value known, card is used.
            if (paymentType == null && receiptType != null) {
                if (ReceiptType.cash.equals(receiptType) || ReceiptType.refundCash.equals(receiptType) || ReceiptType.voidCash.equals(receiptType)) {
                    paymentType = PaymentType.cash;
                } else {
                    paymentType = PaymentType.card;
                }
            }
            if (paymentType == null) {
                paymentType = PaymentType.card;
            }
            Logger.log("PrintActivity (reInit) paymentType " + paymentType + " receiptType " + receiptType);
            if (isRefund()) {
                double amount = getAmount();
                // A refund receipt carries only the payment id, payment type and refund amount,
                // with a zero deposit and no card data, description or items.
                receipt = new Receipt(intent.getStringExtra(Extras.paymentId), null, null, paymentType, null, amount, 0D, null);
            } else {
                ArrayList<ReceiptItems> items = new ArrayList<ReceiptItems>();
                getItems(intent, items);
                Double amount = getIntent().getDoubleExtra("amount", 0);
                Double deposit = getIntent().getDoubleExtra(Extras.deposit, 0);
                // For cash with no deposit extra, the deposit equals the amount: amount 150.0 and
                // deposit 0 give deposit 150.0. Card payments keep the deposit as read.
                if (PaymentType.cash.equals(paymentType) && deposit == 0) {
                    deposit = amount;
                }
                receipt = new Receipt(intent.getStringExtra(Extras.paymentId),
                        intent.getStringExtra(Extras.cardType),
                        intent.getStringExtra(Extras.lastDigits),
                        paymentType,
                        intent.getStringExtra(Extras.descfull),
                        amount,
                        deposit,
                        items);
            }
            Logger.log("isRefund " + isRefund() + " чек покупки или возврата");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts a new print attempt six seconds later; doPrint() itself skips the
        // attempt while printInProgress is set.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                doPrint();
            }
        }, 6000L);
    }


    @Override
    protected void onPause() {
        // Leaving the screen within the six seconds cancels the pending print until the next
        // resume.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void doPrint() {
        if (!printInProgress) {
            startPrinterManager();
            // If bluetoothDevice is still null after startPrinterManager(), nothing prints and
            // printInProgress stays false, so a later call can try again.
            if (bluetoothDevice != null) {
                ParcelableObject receiptParam = getIntent().getParcelableExtra("receipt4print");
                // The order of choice is: a Receipt4Print extra (unless the type is terminal),
                // then a TerminalReceipt4Print extra, then the built receipt as a refund or a
                // purchase. A Receipt4Print with the terminal type falls through to the next
                // checks.
                if (receiptParam != null && receiptParam instanceof Receipt4Print && !ReceiptType.terminal.equals(this.receiptType)) {
                    bluetoothDevice.printCompleteRecepit(this.receiptType, (Receipt4Print) receiptParam);
                } else {
                    ParcelableObject receiptTerminalParam = getIntent().getParcelableExtra("terminalReceipt4print");
                    if (receiptTerminalParam != null && receiptTerminalParam instanceof TerminalReceipt4Print) {
                        bluetoothDevice.print((TerminalReceipt4Print) receiptTerminalParam);
                    } else if (isRefund()) {
                        bluetoothDevice.printRefund(receipt);
                    } else {
                        bluetoothDevice.printBuy(receipt);
                    }
                }
                printInProgress = true;
            }
        }
    }

    /**
     * Appends to the caller's list in place rather than returning a new one.
     */
    protected void getItems(Intent intent, ArrayList<ReceiptItems> items) {
        Logger.log("getItems - common");
        if (intent.hasExtra("invoiceItems")) {
            ArrayList<Invoice> suitableInvoice = intent.getParcelableArrayListExtra("invoiceItems");
            for (Invoice i : suitableInvoice) {
                // Each invoice becomes one line with its name, quantity and unit cost as doubles;
                // for example, quantity 2 at 50 gives a line of 2.0 × 50.0.
                items.add(new ReceiptItems(i.name, i.quantity.doubleValue(), i.oneUnitCost.doubleValue()));
            }
        } else {
            // no invoice items: a single line for the whole amount
            items.add(new ReceiptItems(getDesc(), 1, getAmount()));
        }
    }

    @Override
    public void success(String msg) {
        Logger.log("APrintActivity - success " + msg);
        printInProgress = false;
        // If showing the alert throws, the exception is only logged, and nextStep() is not reached
        // from here.
        try {
            Alert.show(getString(R.string.attention), getString(R.string.receipt_printed), getString(R.string.ok), new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // закрыть форму
                    nextStep();
                }
            }, getActivity());
        } catch (Exception ex) {
            Logger.log("ups...");
        }
        Logger.log("APrintActivity success: " + msg);
    }


    @Override
    protected String getTopBarTitle() {
        return getString(R.string.printer);
    }

    @Override
    protected int getLayout() {
        return R.layout.print_print_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        Logger.log("onKeyDown " + keyCode + " " + event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While fiscalization is required, Back only shows a wait message and is consumed.
                // Otherwise the activity finishes with the success code before the default key
                // handling runs.
                if (def.fiscalizationRequired == EnableStatus.Enabled) {
                    Alert.show(getString(R.string.attention), getString(R.string.please_wait_need_compete_operation), getString(R.string.ok), null, getActivity());
                    res = true;
                } else {
                    finishActivity();
                    res = super.onKeyDown(keyCode, event);
                }
                break;
            // The search key is consumed so it triggers nothing.
            case KeyEvent.KEYCODE_SEARCH:
                res = true;
                break;
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }


    @Override
    public void error(int code, String msg) {
        Logger.log("APrintActivity  error: " + code + " " + msg);
        // The flag is cleared first so that any retry path below can call doPrint() again.
        printInProgress = false;
        // For this code the printer message is handed to configurePrinter() and no dialog is shown
        // here.
        if (code == -99996) {

            configurePrinter(msg);

        } else if (code == -99995) {
            // For this code the user can open the session-close screen, whose result comes back to
            // onActivityResult() and restarts printing, or cancel and move on with nextStep().
            ConfirmAlert.show(getString(R.string.attention), getString(R.string.need_close_session_on_fr), getString(R.string.close_session_on_fr), getString(R.string.cancel),
                    new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            Logger.log("APrintActivity  - ok button");
                            ViewLocator.goToCloseSessionECR(getActivity(), getActivity().getIntent());
                        }
                    },

                    new Handler() {


                        @Override
                        public void handleMessage(Message msg) {
                            Logger.log("APrintActivity  - cancel button");
                            nextStep();
                        }
                    }, getActivity());
        } else {
            // For any other code with fiscalization required, the user can retry printing or
            // cancel, which goes to printCanceled() and may void the payment. Without
            // fiscalization, a single OK moves on.
            if (def.fiscalizationRequired == EnableStatus.Enabled) {
                ConfirmAlert.show(getString(R.string.error), msg + " \n" + getString(R.string.cannot_print_receipt_check_setup_connection), getString(R.string.another_attempt), getString(R.string.cancel),
                        new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                doPrint();
                            }
                        },

                        new Handler() {


                            @Override
                            public void handleMessage(Message msg) {
                                printCanceled();
                            }
                        }, getActivity());
            } else {
                ConfirmAlert.show(getString(R.string.error), msg, getString(R.string.ok), null,
                        new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                nextStep();
                            }
                        },

                        null, getActivity());
            }
        }
    }

    @Override
    protected void printCanceled() {
        if (def.fiscalizationRequired == EnableStatus.Enabled) {
            // The in-progress check keeps repeated cancels from starting a second void while one
            // is running.
            if (!taskVoid.isInProgress()) {
                taskVoid.execute();
            }
        } else {
            nextStep();
        }
    }


    @Override
    protected void nextStep() {
        // The printer manager is stopped before moving to the next screen.
        stopPrinterManager();
        ViewLocator.goToNextInPrint(getActivity(), settings.canPrintTerminalReceipt(), isRefund(), receiptType);
    }

    protected void finishActivity() {
        ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
    }

    @Override
    public void inProgress(String msg) {
        Logger.log("APrintActivity inProgress " + msg);
        // The view id is looked up by name at runtime. An id of 0 or a missing view means the
        // progress text is just not shown.
        int id = getActivity().getResources().getIdentifier("printProgressInfo", "id", getActivity().getPackageName());
        if (id > 0 && findViewById(id) != null) {
            TextView txt = (TextView) findViewById(id);
            txt.setText(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // returning after the session was closed
        if (requestCode == ViewLocator.close_session_result_code) {
            Logger.log("strin printing after closing the session");
            doPrint();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


}
