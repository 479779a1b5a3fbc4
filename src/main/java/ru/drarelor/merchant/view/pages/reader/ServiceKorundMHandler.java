/*
 * Handles a reader that reports the card number itself: handleMessage checks the card type, stores
 * the track and converted type in the activity's intent and asks icrBase to confirm the card
 * without a server call. sendToService always returns null and successResult is empty, so all the
 * work happens in handleMessage. Read errors raise alerts and are counted, and an init failure
 * closes the screen.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.CardTypeConverter;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.notify.Notify;

public class ServiceKorundMHandler extends Handler implements IServiceHandler {

    private final ICRBase icrBase;
    private final Activity activity;

    public ServiceKorundMHandler(
            ICRBase icrBase,
            Activity activity) {
        this.icrBase = icrBase;
        this.activity = activity;

        Logger.log("ServiceKorundMHandler created");
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle b = msg.getData();
        if (b != null) {
            // A cardType that is null or not numeric, e.g. "VISA", makes Integer.valueOf throw
            // NumberFormatException, and a non-String value throws ClassCastException; the catch
            // then counts a read error and shows the card-not-recognized alert instead of
            // confirming.
            if (b.containsKey(Extras.pan)) {
                try {
                    // throws when the card type is not numeric
                    Integer.valueOf((String) b.get(Extras.cardType));
                    getIntent().putExtra(Extras.track, b.getString(Extras.track));
                    getIntent().putExtra(Extras.cardType, CardTypeConverter.getType((String) b.get(Extras.cardType)));
                    // The full pan goes to confirmCardNumber, whereas the other two handlers pass
                    // the last four digits returned by the server.
                    icrBase.confirmCardNumber(CardTypeConverter.getType((String) b.get(Extras.cardType)), (String) b.get(Extras.pan));
                } catch (Exception ex) {
                    icrBase.sendCardReadersErrorStatistic();
                    Alert.show(getString(R.string.attention), getString(R.string.card_not_recognized), getString(R.string.ok), null, getActivity());
                }
            } else if (b.containsKey("started")) {
                icrBase.changeCurrentState(CardReaderActivityState.readCard);
            } else if (b.containsKey("km_error_read")) {
                icrBase.sendCardReadersErrorStatistic();
                Alert.show(getString(R.string.attention), getString(R.string.card_not_recognized), getString(R.string.ok), null, getActivity());
            } else if (b.containsKey("init_error")) {
                // Pressing OK sets RESULT_OK and finishes the activity.
                Alert.show(getString(R.string.attention), getString(R.string.cannot_connect_to_reader_try_again),
                        getString(R.string.ok), new Handler() {
                            @Override
                            public void handleMessage(Message message) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }, getActivity());
            } else if (b.containsKey("battery_level")) {
                // getInt gives 0 when the key holds no int; the level is saved always, and a level
                // from 0 to 14 also shows the low-battery notice.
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

    Intent getIntent() {
        return activity.getIntent();
    }

    Activity getActivity() {
        return activity;
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        return null;
    }

    @Override
    public void successResult(ResponseBase result) {
    }

}
