/*
 * Declares what a card-reading screen gives the code that drives it: its CardReaderActivityState
 * and a way to change it, its handler, settings and Def, background execution, messages to the
 * reader service with text or number payloads, and exits for results, errors and unsupported
 * devices.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.os.Handler;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.domain.Def;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.utils.Settings;

public interface ICRBase {

    void start();

    void stop();

    CardReaderActivityState getCurrentState();

    void changeCurrentState(CardReaderActivityState state);

    void updateHeaderBox();

    Handler getHandler();

    boolean isRefund();

    Settings getSettings();

    Def getDef();

    void execute(Object... params);

    void confirmCardNumber(CardType cardType, String cardNumber);

    void finishActivity(APIResult result);

    void sendCardReadersErrorStatistic();

    void sendMessageToService(String what, String message);

    void errorAfterAuth();

    void errorAfterRefund();

    void sendMessageToService(String what, int message);

    void deviceIsNotSupport();

    void showLoader(String message);

}
