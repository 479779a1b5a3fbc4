/*
 * Handles a swipe-only reader: handleMessage maps reader bundles to screen states and, when a
 * track arrives, stores it and runs command 2. sendToService sends the track to
 * BillService.confirmCard, reading serialNumber and aesMsKeyVersion from the intent, which this
 * handler does not write. successResult then asks the user to confirm the returned card type and
 * last four digits.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.business.domain.Def;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.ConfirmCardResponse;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class ServiceIMagPayHandler extends Handler implements IServiceHandler {

    private final ICRBase icrBase;
    private final Activity activity;
    private final Def def;

    public ServiceIMagPayHandler(
            ICRBase icrBase,
            Activity activity) {
        this.icrBase = icrBase;
        this.activity = activity;

        Logger.log("ServiceIMagPayHandler created");

        def = getIntent().getParcelableExtra("def");
        assert def != null;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle b = msg.getData();
        if (b != null) {
            // Track is checked first, so a bundle with a track and a state key is treated as a
            // card read.
            if (b.containsKey(Extras.track)) {
                getIntent().putExtra(Extras.track, b.getString(Extras.track));
                getIntent().putExtra("isStopped", true);
                icrBase.changeCurrentState(CardReaderActivityState.inProcess);
                icrBase.execute(2, b.getString(Extras.track));
            } else if (b.containsKey("started")) {
                // getIdentifier returns 0 when no version_imagpay string resource exists, so the
                // tested version is saved only when it is present.
                int id = getActivity().getResources().getIdentifier("version_imagpay", "string", getActivity().getPackageName());
                if (id > 0) {
                    new Settings(getActivity()).setTestedMagPay(getString(id));
                }
                icrBase.changeCurrentState(CardReaderActivityState.readCard);
            } else if (b.containsKey("disconnected")) {
                icrBase.changeCurrentState(CardReaderActivityState.readerNotFound);
            } else if (b.containsKey("stopped")) {
                icrBase.changeCurrentState(CardReaderActivityState.connectingToReader);
            } else if (b.containsKey("not_support")) {
                icrBase.deviceIsNotSupport();
            } else if (b.containsKey("read")) {
                icrBase.changeCurrentState(CardReaderActivityState.inProcess);
            }
        }
    }

    String getString(int id) {
        return activity.getString(id);
    }

    Intent getIntent() {
        return activity.getIntent();
    }

    Activity getActivity() {
        return activity;
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        // Ignores params[0], so any command code performs the card confirmation; params[1] must be
        // the track String.
        return new BillService(getActivity().getApplicationContext()).confirmCard(
                icrBase.getSettings().getDeviceId(),
                HashStore.getHash(getActivity()),
                (String) params[1],
                icrBase.getSettings().getReaderType(),
                getIntent().getStringExtra("serialNumber"),
                getIntent().getStringExtra("aesMsKeyVersion"),
                def.entryPoint == EntryPoint.API3);
    }

    @Override
    public void successResult(ResponseBase result) {
        // The state moves to confirm before the user is asked to confirm the card details.
        icrBase.changeCurrentState(CardReaderActivityState.confirm);
        icrBase.confirmCardNumber(((ConfirmCardResponse) result).card.cardType, ((ConfirmCardResponse) result).card.lastFourDigits);
    }

}
