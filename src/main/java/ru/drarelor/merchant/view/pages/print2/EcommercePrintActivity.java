/*
 * Print screen for e-commerce payments whose description extra carries structured fields. It turns
 * that description into a single receipt line. After the printer reports success, it uploads the
 * printed receipt's fiscal data before handing control back to the base print flow. success
 * decides whether the upload runs. taskPutReceipt reads the printer's receipt info, builds the
 * items and sends them through an online or offline call. Both of its outcomes end in
 * PrintActivity.success with different messages, so an upload failure still completes the print
 * flow.
 */
package ru.drarelor.merchant.view.pages.print2;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import ru.drarelor.lib.print.ReceiptInfo;
import ru.drarelor.lib.print.ReceiptItems;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.services.ReportService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.QrCodeFormat;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.uiasync.AAsync;
import ru.drarelor.merchant.view.uiasync.Task;

public class EcommercePrintActivity extends PrintActivity {

    /**
     * Set by taskPutReceipt from the printer and read in its success callback to pass on the
     * fiscalization type.
     */
    ReceiptInfo receiptInfo = null;

    /**
     * Yields one item with quantity 1 only when the desc extra has fields. Otherwise it returns an
     * empty list, which taskPutReceipt replaces with a plain description item.
     */
    public ArrayList<ReceiptItem> getItems() {
        Intent intent = getIntent();
        ArrayList<ReceiptItem> items = new ArrayList<ReceiptItem>();

        if (intent.hasExtra(Extras.desc) && QrCodeFormat.hasFields(intent.getStringExtra(Extras.desc))) {
            Double amount = getAmount();
            String desc = getDesc();

            // LinkedHashMap keeps field order, so without a DESC key the first parsed field is
            // used: for fields A=x, B=y the item text is x.
            LinkedHashMap<String, String> hash = QrCodeFormat.simpleParse(desc);

            if (hash != null) {
                if (hash.containsKey("DESC")) {
                    desc = hash.get("DESC");
                } else {
                    desc = hash.get(hash.keySet().iterator().next());
                }
            }

            Logger.log("desc '" + desc + "' amount " + amount);

            items.add(new ReceiptItem(desc, amount, 1));
        }

        return items;
    }

    @Override
    protected void getItems(Intent intent, ArrayList<ReceiptItems> items) {
        if (intent.hasExtra(Extras.desc) && QrCodeFormat.hasFields(intent.getStringExtra(Extras.desc)) ) {
            Logger.log("getItems - ecommerce");
            Double amount = getAmount();
            LinkedHashMap<String, String> hash = QrCodeFormat.simpleParse(intent.getStringExtra(Extras.desc));
            String desc;

            if (hash.containsKey("DESC")) {
                desc = hash.get("DESC");
            } else {
                String key = hash.keySet().iterator().next();
                desc = hash.get(key);
            }

            Logger.log("desc '" + desc + "' amount " + amount);

            items.add(new ReceiptItems(desc, 1.0, amount.doubleValue()));
        } else {
            super.getItems(intent, items);
        }
    }

    private Task taskPutReceipt = new Task(new AAsync(this) {
        @Override
        public ResponseBase sendToService(Object... dataBuffer) {



            Double amount = getAmount();
            Double deposit = getIntent().getDoubleExtra(Extras.deposit, 0);
            PaymentType paymentType = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);

            // For cash with no deposit given, the deposit equals the amount: amount 150.0 and
            // deposit 0 give a deposit of 150.0.
            if (paymentType != null )
                if ( PaymentType.cash.equals(paymentType) ) {
                    if (deposit == 0)
                        deposit = amount;
                }
            // Runs after the printer reported success, so the manager is asked for the info of the
            // receipt just printed.
            receiptInfo = bluetoothDevice.getReceiptInfo();
            Logger.log("ReceiptInfo: " + receiptInfo);

            // A missing or empty serial is sent as n/a. The online call still passes the raw
            // serial as its last argument, while the offline call passes crn in both places.
            String crn = receiptInfo.serial;
            if (crn == null || crn.isEmpty()) {
                crn = "n/a";
            }

            ArrayList<ReceiptItem> receiptItems = EcommercePrintActivity.this.getItems();
            if (receiptItems.size() == 0) {
                String desc = getDesc();
                receiptItems.add(new ReceiptItem(desc, amount, 1));
            }
            Logger.log("receiptItems is " + receiptItems);

            Object paymentId = getActivity().getIntent().getExtras().get(Extras.paymentId);
            // A payment id without an offline date-time selects the call keyed by payment id,
            // device id and stored hash. Otherwise the variant keyed by the payment date, receipt
            // number and document number is used.
            if (paymentId != null && !getIntent().hasExtra(Extras.offlinePaymentDateTime)) {
                return new ReportService(getActivity()).putReceipt(String.valueOf(paymentId),
                        settings.getDeviceId(),
                        HashStore.getHash(getActivity()),
                        crn, settings.getFiscalizationType(), String.valueOf(receiptInfo.receiptNumber), receiptItems, deposit, receiptInfo.serial);
            } else {
                return new ReportService(getActivity())
                        .putReceipt((Date) getIntent().getSerializableExtra(Extras.offlinePaymentDateTime),
                                crn, settings.getFiscalizationType(), receiptInfo.receiptNumber, receiptInfo.docNumber, receiptItems, deposit, crn);
            }
        }

        @Override
        public void successResult(ResponseBase responseBase) {
            // The fiscalization type is put into the intent before the base success runs.
            if ( receiptInfo != null )
                getIntent().putExtra("fiscalization", receiptInfo.type);
            EcommercePrintActivity.this.successPutReceipt();
        }

        @Override
        public void errorResult(ResponseBase errorBase) {
            Logger.log("Error put fiscal data");
            EcommercePrintActivity.this.errorPutReceipt();
        }
    }, this);

    private void errorPutReceipt() {
        Logger.log("fault put fiscal data");
        // An upload failure still finishes printing through the base success, only with a
        // different message.
        super.success("success but fault put fiscal data");
    }

    public void successPutReceipt() {
        Logger.log("success put fiscal data");
        super.success("success put receipt");
    }

    @Override
    public void success(String msg) {
        Logger.log("success!");
        Logger.log("Extras has receipt4print " + getIntent().hasExtra("receipt4print"));
        Logger.log("Extras has terminalReceipt4print " + getIntent().hasExtra("terminalReceipt4print"));

        // Void receipts and intents that carry the receipt4print or terminalReceipt4print extra
        // skip the upload and finish at once. In every other case super.success runs later, from
        // the task's success or error callback.
        if (!ReceiptType.voidCard.equals(receiptType) &&
                !ReceiptType.voidCash.equals(receiptType) &&
                !getIntent().hasExtra("terminalReceipt4print") &&
                !getIntent().hasExtra("receipt4print"))
        {
            taskPutReceipt.execute();
        } else {
            super.success(msg);
        }
    }
}
