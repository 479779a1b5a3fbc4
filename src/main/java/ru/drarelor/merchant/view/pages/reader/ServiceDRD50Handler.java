/*
 * Connects a chip-and-swipe card reader service to the payment server for one checkout screen.
 * handleMessage reacts to bundles posted by the reader: it copies reader identifiers into the
 * activity's intent and asks icrBase to run a numbered command, using the same numbering as
 * sendToService. sendToService turns that number into a BillService or PaymentService call built
 * from those saved extras. successResult checks the response type and either passes the next
 * command back to the reader or moves the screen on. The activity's intent extras carry serial
 * number, key versions and payment id between these steps.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.Def;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.AppListResponse;
import ru.drarelor.merchant.business.domain.bill.AuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.AuthTransaction;
import ru.drarelor.merchant.business.domain.bill.ConfirmAuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.ConfirmCardResponse;
import ru.drarelor.merchant.business.domain.bill.EmvInitResponse;
import ru.drarelor.merchant.business.domain.bill.RefundEmvResponse;
import ru.drarelor.merchant.business.domain.bill.SelectAppResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.geo.Loc;
import ru.drarelor.merchant.geo.LocationUtils;
import ru.drarelor.merchant.utils.IntentExtras;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.RBChooser;
import ru.drarelor.merchant.view.components.notify.Notify;
import ru.drarelor.merchant.view.pages.secure.HashStore;

/**
 * Extending Handler with the implicit no-argument constructor binds it to the looper of the
 * creating thread, so reader bundles are handled one at a time on that thread.
 */
public class ServiceDRD50Handler extends Handler implements IServiceHandler {

    private final ICRBase icrBase;
    private final Activity activity;
    /**
     * Read once from the "def" extra; only its entryPoint is used, turned into the API3 flag that
     * every server call in sendToService carries.
     */
    private final Def def;

    public ServiceDRD50Handler(
            ICRBase icrBase,
            Activity activity) {
        this.icrBase = icrBase;
        this.activity = activity;

        Logger.log("ServiceDRD50Handler created");

        // getIntent reads the activity, so this must come after the field is set; the assert runs
        // only when assertions are enabled, so otherwise a missing "def" extra shows up at the
        // first def.entryPoint access.
        def = getIntent().getParcelableExtra("def");
        assert def != null;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle b = msg.getData();
        if (b != null) {
            // Branches are tested in order and only the first matching key is handled. With both
            // key versions present, the reader identifiers are stored for later commands and
            // command 0 (EMV init) runs, reading them back from the intent.
            if (b.containsKey("aesKeyVersion") && b.containsKey("rsaKeyVersion")) {
                getIntent().putExtra("serialNumber", b.getString("serialNumber"));
                getIntent().putExtra("aesKeyVersion", b.getString("aesKeyVersion"));
                getIntent().putExtra("rsaKeyVersion", b.getString("rsaKeyVersion"));
                icrBase.showLoader(activity.getString(R.string.connecting_to_server));
                icrBase.execute(0);
            } else if (b.containsKey(Extras.track)) {
                getIntent().putExtra(Extras.track, b.getString(Extras.track));
                getIntent().putExtra("aesMsKeyVersion", b.getString("aesMsKeyVersion"));
                getIntent().putExtra("serialNumber", b.getString("serialNumber"));
                getIntent().putExtra("isStopped", true);
                icrBase.changeCurrentState(CardReaderActivityState.inProcess);
                icrBase.execute(2, b.getString(Extras.track));
            } else if (b.containsKey("aesKeyVersion")) {
                getIntent().putExtra(Extras.track, b.getString(Extras.track));
                getIntent().putExtra("aesKeyVersion", b.getString("aesKeyVersion"));
                getIntent().putExtra("rsaKeyVersion", b.getString("rsaKeyVersion"));
                getIntent().putExtra("serialNumber", b.getString("serialNumber"));

                ViewLocator.goToAuth(getActivity());
            } else if (b.containsKey("card_not_found")) {
                icrBase.changeCurrentState(CardReaderActivityState.plugCard);
            } else if (b.containsKey("aborted")) {
                icrBase.changeCurrentState(CardReaderActivityState.aborted);
            } else if (b.containsKey("errorRead")) {
                // Only the read-error case reports the failure through
                // sendCardReadersErrorStatistic; card_not_found and aborted just change state.
                icrBase.sendCardReadersErrorStatistic();
                icrBase.changeCurrentState(CardReaderActivityState.errorRead);
            } else if (b.containsKey("response")) {
                // Chip data from the reader goes to command 3, which calls BillService.appList.
                icrBase.showLoader(getString(R.string.scan_chip_card_please_wait));
                icrBase.execute(3, b.getString("response"));
            } else if (b.containsKey("responseAppList")) {
                icrBase.showLoader(getString(R.string.scan_chip_card_please_wait));
                icrBase.execute(4, b.getString("responseAppList"));
            } else if (b.containsKey("responseSelectApp")) {
                // Same flow as the no-choice branch of successResult: a refund runs command 6
                // under a refund loader, a sale runs command 5 (auth) without a new loader.
                icrBase.changeCurrentState(CardReaderActivityState.auth);
                if (icrBase.isRefund()) {
                    icrBase.showLoader(getString(R.string.refund_please_wait));
                    icrBase.execute(6, b.getString("responseSelectApp"));
                } else {
                    icrBase.execute(5, b.getString("responseSelectApp"));
                }
            } else if (b.containsKey(Extras.confirmRefund)) {
                if (DefaultValue.doPrinting(getActivity(), icrBase.getDef())) {
                    // A missing paymentType extra yields null, which PaymentType.cash.equals
                    // rejects, so anything but cash, null included, gives a card refund receipt.
                    PaymentType paymentType = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);
                    ReceiptType receiptType = PaymentType.cash.equals(paymentType)
                            ? ReceiptType.refundCash
                            : ReceiptType.refundCard;

                    // The print flag repeats the doPrinting check, which is true on this path.
                    ViewLocator.goToPrintOrSendReceipt(getActivity(),
                            true, DefaultValue.doPrinting(getActivity(), icrBase.getDef()), receiptType, null, true, true);

                } else {
                    // Without printing, the refund ends with an alert whose OK closes the screen
                    // with APIResult.success.
                    Alert.show(getString(R.string.attention), getString(R.string.refund_success), getString(R.string.ok),
                            new Handler() {
                                @Override
                                public void handleMessage(Message message) {
                                    icrBase.finishActivity(APIResult.success);
                                }
                            }, getActivity());
                }
            } else if (b.containsKey("confirm")) {
                // The extra true is passed to icrBase.execute; sendToService itself reads only
                // params[0] and params[1].
                icrBase.execute(1, b.getString("confirm"), true);
            } else if (b.containsKey("errorConfirm")) {
                icrBase.errorAfterAuth();
            } else if (b.containsKey("battery_level")) {
                // getInt gives 0 when the key holds no int. The level is saved either way; the
                // notice shows for 0 to 14, e.g. 14 shows the low-battery text with "14%" and 15
                // shows nothing.
                int batteryLevel = b.getInt("battery_level");
                new Settings(getActivity()).setBatteryLevel(batteryLevel);
                if (batteryLevel < 15) {
                    Notify.showLong(getActivity(), getString(R.string.battery_level_low) + " " + batteryLevel + "%");
                }
            }
        }
    }

    String getString(int id) {
        return activity.getString(id);
    }

    /**
     * Returns the activity's live intent, so extras written through it stay visible to later
     * sendToService and successResult calls.
     */
    Intent getIntent() {
        return activity.getIntent();
    }

    Activity getActivity() {
        return activity;
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        // params[0] must be an Integer command code; params[1] is the reader payload String, or
        // for command 4 the chosen application index as an Integer. A code with no case leaves r
        // null, which is returned.
        int code = (Integer) params[0];
        Logger.log("sendToService command " + code);
        // Settings supplies the device id for every call and the reader type for commands 1 and 2.
        Settings settings = icrBase.getSettings();
        ResponseBase r = null;
        // 0 emv init, 1 confirm auth, 2 card read, 3 app list, 4 select app, 5 auth, 6 refund
        switch (code) {
            case 0:
                // Starts an EMV session with the amount (0 when the extra is absent), the
                // description and the reader identifiers saved by handleMessage.
                BillService billService = new BillService(getActivity().getApplicationContext());
                r = billService.emvInit(
                        settings.getDeviceId(),
                        HashStore.getHash(getActivity()),
                        getIntent().getDoubleExtra("amount", 0),
                        IntentExtras.getDescription(getActivity().getApplicationContext(), getIntent()),
                        getIntent().getStringExtra("serialNumber"),
                        getIntent().getStringExtra("aesKeyVersion"),
                        getIntent().getStringExtra("rsaKeyVersion"),
                        def.entryPoint == EntryPoint.API3);
                break;
            case 1:
                // paymentId is read from the intent, where successResult stores it when an
                // AuthEMVResponse arrives.
                r = new BillService(getActivity().getApplicationContext())
                        .confirmAuthEmv(settings.getDeviceId(),
                                HashStore.getHash(getActivity()),
                                (String) params[1],
                                getIntent().getStringExtra(Extras.paymentId),
                                getIntent().getStringExtra("serialNumber"),
                                getIntent().getStringExtra("aesKeyVersion"),
                                getIntent().getStringExtra("rsaKeyVersion"),
                                settings.getReaderType(),
                                def.entryPoint == EntryPoint.API3);
                break;
            case 2:
                // The swipe path sends aesMsKeyVersion, written in the track branch of
                // handleMessage, instead of the chip key pair.
                r = new BillService(getActivity().getApplicationContext())
                        .confirmCard(settings.getDeviceId(),
                                HashStore.getHash(getActivity()),
                                (String) params[1],
                                settings.getReaderType(),
                                getIntent().getStringExtra("serialNumber"),
                                getIntent().getStringExtra("aesMsKeyVersion"),
                                def.entryPoint == EntryPoint.API3);
                break;
            case 3:
                r = new BillService(getActivity().getApplicationContext())
                        .appList(settings.getDeviceId(),
                                HashStore.getHash(getActivity()),
                                (String) params[1],
                                getIntent().getStringExtra("serialNumber"),
                                getIntent().getStringExtra("aesKeyVersion"),
                                getIntent().getStringExtra("rsaKeyVersion"),
                                def.entryPoint == EntryPoint.API3);
                break;
            case 4:
                // params[1] is the application index picked in the RBChooser of successResult.
                r = new BillService(getActivity().getApplicationContext())
                        .selectApp(settings.getDeviceId(),
                                HashStore.getHash(getActivity()),
                                (Integer) params[1],
                                getIntent().getStringExtra("serialNumber"),
                                getIntent().getStringExtra("aesKeyVersion"),
                                getIntent().getStringExtra("rsaKeyVersion"),
                                def.entryPoint == EntryPoint.API3);
                break;
            case 5:
                // Authorization adds the current location, fixes the reader type to Datex_drd50
                // instead of the settings value, and uses the "vat" extra or, when absent, the
                // DefaultValue rate.
                Loc l = LocationUtils.getCurrentLocation(getActivity().getApplicationContext());
                r = new BillService(getActivity().getApplicationContext())
                        .authEmvData(
                                settings.getDeviceId(),
                                HashStore.getHash(getActivity()),
                                (String) params[1],
                                getIntent().getStringExtra("serialNumber"),
                                getIntent().getStringExtra("aesKeyVersion"),
                                getIntent().getStringExtra("rsaKeyVersion"),
                                getIntent().getDoubleExtra("amount", 0),
                                IntentExtras.getDescription(getActivity().getApplicationContext(), getIntent()),
                                l.lat, l.lon,
                                ReaderType.Datex_drd50.value(),
                                getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())),
                                def.entryPoint == EntryPoint.API3);
                break;
            case 6:
                // Refund goes through PaymentService and points at the original payment through
                // the paymentId extra.
                r = new PaymentService(getActivity().getApplicationContext())
                        .refundWithCardEmv(getIntent().getStringExtra(Extras.paymentId),
                                settings.getDeviceId(), HashStore.getHash(getActivity()),
                                getIntent().getDoubleExtra("amount", 0),
                                IntentExtras.getDescription(getActivity().getApplicationContext(), getIntent()),
                                (String) params[1], getIntent().getStringExtra("serialNumber"),
                                getIntent().getStringExtra("aesKeyVersion"), getIntent().getStringExtra("rsaKeyVersion"),
                                ReaderType.Datex_drd50.value(),
                                def.entryPoint == EntryPoint.API3);
                break;
        }
        return r;
    }

    @Override
    public void successResult(ResponseBase result) {
        // Dispatches on the concrete response type; any other type, or null, does nothing.
        if (result instanceof ConfirmCardResponse) {
            icrBase.changeCurrentState(CardReaderActivityState.confirm);
            icrBase.confirmCardNumber(((ConfirmCardResponse) result).card.cardType, ((ConfirmCardResponse) result).card.lastFourDigits);
        } else if (result instanceof EmvInitResponse) {
            icrBase.changeCurrentState(CardReaderActivityState.inProcess);
            icrBase.showLoader(getString(R.string.scan_chip_card_please_wait));
            Logger.log("got EmvInitResponse");
            // The init reply's command is forwarded to the reader service under the key "command".
            icrBase.sendMessageToService("command", ((EmvInitResponse) result).command);
        } else if (result instanceof AuthEMVResponse) {
            Logger.log("got AuthEMVResponse");
            // Payment id, auth code and date time are saved before the emv data goes to the
            // reader, so a later command 1 finds paymentId on the intent.
            getIntent().putExtra(Extras.paymentId, ((AuthEMVResponse) result).authEmv.id);
            getIntent().putExtra(Extras.authCode, ((AuthEMVResponse) result).authEmv.authCode);
            getIntent().putExtra(Extras.dateTime, ((AuthEMVResponse) result).dateTime);
            icrBase.sendMessageToService("authEmvResponse", ((AuthEMVResponse) result).authEmv.emv);
        } else if (result instanceof AppListResponse) {
            Logger.log("got AppListResponse");

            final AppListResponse appListResponse = ((AppListResponse) result);

            // A null or empty application list skips the chooser and goes straight to
            // authorization with the list response's own command.
            if (appListResponse.appCard != null && appListResponse.appCard.size() > 0) {
                // Continue returns the chosen index, which runs command 4; cancel abandons the
                // flow and opens a new payment screen.
                RBChooser.show(getActivity(), appListResponse.appCard, getString(R.string.reader_select_card_app), new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        int i = message.getData().getInt("index");
                        Logger.log("selected " + i);
                        icrBase.execute(4, i);
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ViewLocator.goToMakeNewPayment(getActivity());
                    }
                }, getString(R.string.continue_cap), getString(R.string.cancel_transaction), false);
            } else {
                icrBase.changeCurrentState(CardReaderActivityState.auth);
                if (icrBase.isRefund()) {
                    icrBase.showLoader(getString(R.string.refund_please_wait));
                    icrBase.execute(6, appListResponse.command);
                } else {
                    icrBase.execute(5, appListResponse.command);
                }
            }
        } else if (result instanceof SelectAppResponse) {
            Logger.log("got SelectAppResponse");

            SelectAppResponse resp = (SelectAppResponse) result;
            icrBase.sendMessageToService("selectApp", resp.command);
        } else if (result instanceof ConfirmAuthEMVResponse) {
            Logger.log("got ConfirmAuthEMVResponse");

            ConfirmAuthEMVResponse resp = (ConfirmAuthEMVResponse) result;
            // Sign opens the signature screen and receipt opens the card receipt screen; any other
            // value, null included, is treated as not approved and closes with
            // payment_not_confirmed.
            if (resp.authEmv == AuthTransaction.sign) {
                ViewLocator.goToSign(getActivity());
            } else if (resp.authEmv == AuthTransaction.receipt) {
                ViewLocator.goToPrintOrSendReceipt(getActivity(),
                        true, DefaultValue.doPrinting(getActivity(), icrBase.getDef()), ReceiptType.card, null, true, true);
            } else {
                Alert.show(getString(R.string.attention), getString(R.string.payment_dont_aprooved), getString(R.string.ok),
                        new Handler() {
                            @Override
                            public void handleMessage(Message message) {
                                icrBase.finishActivity(APIResult.payment_not_confirmed);
                            }
                        }, getActivity());
            }
        } else if (result instanceof RefundEmvResponse) {
            // The refund reply's EMV data is handed back to the reader service under
            // "refundEmvResponse".
            icrBase.sendMessageToService("refundEmvResponse", ((RefundEmvResponse) result).refundModel.emvData);
        }
    }

}
