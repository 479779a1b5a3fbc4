/*
 * Runs a card-reader screen as a state machine and exchanges messages with a bound reader service.
 * onResume picks an init handler and a service handler from the configured reader type, binds the
 * service with a reply Messenger built on that handler, and registers a headset-plug receiver;
 * onPause undoes both. Every state change goes through changeCurrentState, which fires UI or
 * service commands and calls hooks (readCard, readerNotFound, prepareToConfirm, showResult) that
 * subclasses override alongside initPage and initReaderActivity. Service errors are mapped to
 * APIResult values and then either end the screen at once (API3 entry) or are shown in alerts,
 * each with its own next step.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.Def;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.decoder.HeadsetStateReceiver;
import ru.drarelor.merchant.geo.LocationService;
import ru.drarelor.merchant.utils.ServiceTools;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.ga.Analytics;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitTimeoutAlert;
import ru.drarelor.merchant.view.pages.bill.auth.AuthExclamationBox;
import ru.drarelor.merchant.view.pages.statistic.StatisticType;

public abstract class CardReaderBaseActivity extends AAsyncActivity implements ICardReader, ICRBase {

    /**
     * Changed only through changeCurrentState, which also copies it into the intent extra "state";
     * null until create sets the first state.
     */
    protected CardReaderActivityState currentState;

    protected abstract void initPage();

    protected abstract void initReaderActivity();

    /**
     * Set in onResume for the configured reader type and left null for an unknown type; getHandler
     * casts it to Handler, so each implementation must also extend Handler.
     */
    private IServiceHandler handler;
    /**
     * Receives setDongleReady as an empty message, what 1 for ready and 0 for not ready; null
     * before onResume picks a reader type.
     */
    private Handler initHandler;
    private HeadsetStateReceiver dongleListener;

    /**
     * Outgoing channel to the reader service: set on connect and cleared on disconnect; while it
     * is null, sendMessageToService fails inside its try and rebinds.
     */
    Messenger messenger = null;

    private final ServiceConnection conn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            messenger = new Messenger(service);
            Logger.log("onServiceConnected");
            // WisePad is started as soon as the service connects; other reader types are not
            // started from here.
            if (ReaderType.BBpos_WisePad.value() == settings.getReaderType()) {
                start();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
            Logger.log("onServiceDisconnected");
        }
    };

    @Override
    public CardReaderActivityState getCurrentState() {
        return currentState;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public Handler getHandler() {
        return (Handler) handler;
    }

    @Override
    public Def getDef() {
        return def;
    }

    @Override
    public boolean isRefund() {
        // A refund is recognised only by the presence of the paymentId extra in the launching
        // intent.
        return getIntent().hasExtra(Extras.paymentId);
    }

    @Override
    public void changeCurrentState(CardReaderActivityState newState) {
        // Repeating the current state does nothing, so hooks are not re-run for the same state.
        if (currentState != newState) {
            // Every accepted-looking transition except errorRead and plugCard counts as user
            // activity; this happens before the guard below, so a transition the guard drops can
            // still refresh the touch time.
            if(!CardReaderActivityState.errorRead.equals(newState) && !CardReaderActivityState.plugCard.equals(newState)) {
                ((IApp) getApplication()).updateTouchTime();
            }

            // Once in confirm, no further state is accepted; from readerNotFound, errorRead is
            // dropped. Example: currentState readerNotFound, newState errorRead gives false for
            // the second clause, so the state stays readerNotFound.
            if (!CardReaderActivityState.confirm.equals(currentState) &&
                    (!CardReaderActivityState.readerNotFound.equals(currentState) || !CardReaderActivityState.errorRead.equals(newState))) {

                Logger.log("Change state: " + newState);
                getIntent().putExtra("state", newState);
                currentState = newState;

                // WisePad shows a power-on prompt if already configured, otherwise opens reader
                // configuration; every other type runs the readerNotFound hook.
                if (CardReaderActivityState.readerNotFound.equals(currentState)) {
                    if (ReaderType.BBpos_WisePad.value() == settings.getReaderType()) {
                        if (settings.isWisePadConfigured()) {
                            showLoader(getString(R.string.power_on_wisepad));
                        } else {
                            ViewLocator.goToConfigReader(getActivity());
                        }
                    } else {
                        readerNotFound();
                    }
                } else if (CardReaderActivityState.readCard.equals(currentState)) {
                    readCard();
                } else if (CardReaderActivityState.connectingToReader.equals(currentState)) {
                    // A dual reader that is not a WisePad skips the connecting loader and goes
                    // straight to the readCard hook.
                    if(settings.isDualReader() && settings.getReaderType() != ReaderType.BBpos_WisePad.value())  // DualReader
                        readCard();
                    else
                        showLoader(getString(R.string.connecting_to_reader));
                } else if (CardReaderActivityState.inProcess.equals(currentState)) {
                    prepareToConfirm();
                } else if (CardReaderActivityState.confirm.equals(currentState)) {
                    showResult();
                } else if (CardReaderActivityState.plugCard.equals(currentState)) {
                    // With a dual reader the service is told to wait for the card before the
                    // readCard hook runs.
                    if (settings.isDualReader())  // DualReader
                        sendMessageToService("waitForCard", "waitForCard");

                    readCard();
                } else  if (CardReaderActivityState.errorRead.equals(currentState) || CardReaderActivityState.aborted.equals(currentState)) {
                    // Aborted is handled like errorRead; only DRD50 is restarted, and all types
                    // then return to the readCard hook.
                    if (settings.getReaderType() == ReaderType.Datex_drd50.value())   // После ошибки чтения перезапускаем ридер
                        start();

                    readCard();
                } else if (CardReaderActivityState.errorConnected.equals(currentState)) {
                    String msg = getString(R.string.cannot_connect_to_reader_try_again);
                    // Pressing OK restarts the reader through start(); the state stays
                    // errorConnected until the service reports again.
                    Alert.show(getString(R.string.attention), msg, getString(R.string.ok), new Handler() {
                        @Override
                        public void handleMessage(final Message msg) {
                            start();
                        }
                    }, getActivity());
                }  else if (CardReaderActivityState.auth.equals(currentState)) {
                    if (isRefund())
                        showLoader(getString(R.string.refund_please_wait));
                    // The exclamation box is found by name because a layout may lack it;
                    // getIdentifier gives 0 then, and the update is skipped.
                    int id = getActivity().getResources().getIdentifier("authExclamationBox", "id", getActivity().getPackageName());
                    if (id > 0 && findViewById(id) != null)
                        ((AuthExclamationBox) findViewById(id)).update(PaymentType.card, settings.getReaderType(), isRefund());
                }
            }
        }
    }

    @Override
    public boolean isInProgress() {
        // Auth and inProcess count as in progress on top of whatever the base class reports.
        return super.isInProgress() ||
                CardReaderActivityState.inProcess.equals(currentState) ||
                CardReaderActivityState.auth.equals(currentState);
    }


    @Override
    public void start() {
        // The amount extra defaults to 0 when absent; WisePad also sends the stored device address
        // under Extras.address in the same message.
        if (ReaderType.BBpos_WisePad.value() == settings.getReaderType())
            sendMessageToService("start", SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0)),
                    Extras.address, DeviceSettings.Rdr.getAddress(getActivity()));
        else
            sendMessageToService("start", SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0)));
    }

    @Override
    public void stop() {
        sendMessageToService("stop", "stop");
    }

    @Override
    protected void restore() {
        // Restoring this screen never resumes a read; it goes home.
        super.restore();
        goHome();
    }

    @Override
    protected void create() {
        Logger.log("Create CardReaderBaseActivity");

        try {
            // Screen wake flags are best effort; a failure is logged and creation continues.
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Logger.log(e);
        }

        // Settings must exist before initReaderActivity and initPage, which read it, and before
        // the first state change, which branches on reader type.
        settings = new Settings(getActivity());

        initReaderActivity();
        initPage();

        // currentState is still null here, so the guard accepts this first transition.
        changeCurrentState(CardReaderActivityState.readerNotFound);
    }

    @Override
    protected String getTopBarTitle() {
        return isRefund() ? getString(R.string.refund_caption) : getString(R.string.payment_title);
    }

    @Override
    protected int getLayout() {
        return ((IApp) getApplication()).getILayoutMapper().getCardReader(getActivity());
    }

    @Override
    public void setDongleReady(boolean state) {
        // Does nothing before onResume has created initHandler.
        if (initHandler != null)
            initHandler.sendEmptyMessage(state ? 1 : 0);
    }

    protected void prepareToConfirm() {
        WaitTimeoutAlert.hide();
        if(settings.isDualReader())   // DualReader
            showLoader(getString(R.string.dont_put_of_card));
        else
            showLoader(getString(R.string.reading_please_wait));
    }

    protected boolean readCard() {
        WaitTimeoutAlert.hide();
        // Returns false when the intent is marked isStopped, telling subclass overrides to stop
        // there.
        return !getIntent().getBooleanExtra("isStopped", false);
    }

    protected void readerNotFound() {
        WaitTimeoutAlert.hide();
    }

    protected void showResult() {
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    protected void onPause() {
        try {
            // Both calls share one try, so if unregistering throws (for example after onResume
            // returned early for an unknown type) the unbind is skipped and only logged.
            unregisterReceiver(dongleListener);
            unbindService(conn);
        }catch (Exception e) {
            Logger.log(e);
        }
        Logger.log("CardReaderBaseActivity onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.log("CardReaderBaseActivity onResume");
        super.onResume();

        // Each known type gets an init handler and a service handler; an unknown type returns
        // before binding or registering, leaving handler null.
        int readerType = settings.getReaderType();

        if (ReaderType.Datex_drd50.value() == readerType) {
            initHandler = new InitReaderHandler(this);
            handler = new ServiceDRD50Handler(this, getActivity());
        } else if (ReaderType.BBpos_EmvSwipe.value() == readerType) {
            initHandler = new InitReaderHandler(this);
            handler = new ServiceBBPosHandler(this, getActivity());
        } else if (ReaderType.BBpos_WisePad.value() == readerType) {
            initHandler = new InitWisePadReaderHandler(getActivity(), this);
            handler = new ServiceBBPosHandler(this,  getActivity());
        } else if (ReaderType.iMagPay.value() == readerType) {
            initHandler = new InitIMagPayHandler(this, getActivity());
            handler = new ServiceIMagPayHandler(this, getActivity());
        } else if (ReaderType.kmReader.value() == readerType) {
            initHandler = new InitReaderHandler(this);
            handler = new ServiceKorundMHandler(this, getActivity());
        } else {
            Logger.log("reader type undefined " + readerType);
            return;
        }

        // Binding must follow the handler choice, because bindService wraps getHandler() in the
        // reply Messenger.
        bindService();

        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Headset-plug broadcasts are routed to this screen as dongle events.
        dongleListener = new HeadsetStateReceiver((ICardReader) getActivity());
        registerReceiver(dongleListener, intentFilter);
    }

    private void bindService() {
        // The service class comes from the app's intent creator; the reply Messenger travels in
        // the "MESSENGER" extra so the service can post results to handler.
        final Intent intent = new Intent(getActivity(), ((IApp) getApplication()).getIIntentCreator().getCardReaderService(getActivity()));
        final Messenger messenger = new Messenger(getHandler());
        intent.putExtra("MESSENGER", messenger);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }
    @Override
    public ResponseBase sendToService(final Object... arguments) {
        ServiceTools.startStopService(getApplicationContext(), false, ServiceTools.LOCATION_SERVICE_ACTION(getActivity()), LocationService.class);
        // Every request goes to the per-reader handler, which must have been set by onResume.
        return handler.sendToService(arguments);
    }

    @Override
    public void faultResult(final ResponseBase result) {
        getIntent().putExtra(Extras.track, (String) null);     // обнуляем данные карты, чтобы не просить прикладывать повторно окно
        // Clearing isStopped lets the readCard hook proceed again; a dual reader then goes through
        // aborted (which restarts a DRD50), others straight back to readCard.
        getIntent().putExtra("isStopped", false);

        if(settings.isDualReader())    // DualReader
            changeCurrentState(CardReaderActivityState.aborted);
        else
            changeCurrentState(CardReaderActivityState.readCard);

        super.faultResult(result);
    }

    @Override
    public void errorResult(final ResponseBase result) {

        getIntent().putExtra(Extras.track, (String) null);     // обнуляем данные карты, чтобы не просить прикладывать повторно окно
        // For codes 0 and 20 the localized text is matched against known results and replaced with
        // that specific APIResult; if no text matches, the result stays as it was.
        if (result.result.code == 0 || result.result.code == 20) {
            String resText = result.result.getText(getActivity());
            if(APIResult.card_blocked.getText(getActivity()).equals(resText))
                result.result = APIResult.card_blocked;
            else if(APIResult.payment_limited.getText(getActivity()).equals(resText))
                result.result = APIResult.payment_limited;
            else if(APIResult.payment_cannot_processing.getText(getActivity()).equals(resText))
                result.result = APIResult.payment_cannot_processing;
            else if(APIResult.payment_month_limited.getText(getActivity()).equals(resText))
                result.result = APIResult.payment_month_limited;
            else if(APIResult.reader_not_identify.getText(getActivity()).equals(resText))
                result.result = APIResult.reader_not_identify;
        }

        // This check comes after the text mapping, so both handlers see the more specific result.
        if (def.entryPoint == EntryPoint.API3 && !DefaultValue.isErrorCorrectionInApp(getApplicationContext()))         // Завершение по всем ошибкам (если только нет перехвата ошибки)
            errorResultAPI3(result);
        else
            errorResultCommon(result);
    }

    private void errorResultAPI3(final ResponseBase result) {
        // Only a connection timeout during payment auth goes to the unsigned-payment check; every
        // other error ends the screen through finishActivity.
        if (result.result.code == APIResult.connection_timeout.code  && CardReaderActivityState.auth.equals(currentState) && !isRefund())
            errorAfterAuth();
        else
            finishActivity(result.result);
    }


    private void errorResultCommon(final ResponseBase result) {
        Logger.log("errorResultCommon " + result);
        // Branches are tested in order and the first match wins, so a timeout during auth is only
        // reached when none of the listed codes apply.
        if (APIResult.reader_not_init.code == result.result.code) {
            Alert.show(getString(R.string.attention), result.result.getText(getActivity()), getString(R.string.ok), new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    if (settings.getReaderType() == ReaderType.Datex_drd50.value())   {               // Для DRD50 переходим на экран настройки ридера, для остальных завершаем экран
                        ViewLocator.goToConfigReader(getActivity(), true);
                    } else {
                        ViewLocator.finActivity(getActivity(), getIntent(), result.result.code);
                    }
                }
            }, getActivity());
        } else if (APIResult.need_reactivation.equals(result.result)) {
            Alert.show(getString(R.string.attention), result.result.getText(getActivity()), getString(R.string.ok), new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    // A launch from another package gets the error back as a result; an in-app
                    // launch goes to activation.
                    if (getIntent().hasExtra("packageName"))
                        finishActivity(result.result);
                    else
                        ViewLocator.goToActivation(getActivity(), false);
                }
            }, getActivity());
        } else if (APIResult.reader_not_identify.equals(result.result) || APIResult.wrong_payment_status.equals(result.result) || APIResult.cannot_make_refund.equals(result.result)) {
            Alert.show(getString(R.string.attention), result.result.getText(getActivity()), getString(R.string.ok), new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    finishActivity(result.result);
                }
            }, getActivity());
        } else if (APIResult.payment_repeated_see_in_history.equals(result.result)) {
            Alert.show(getString(R.string.attention), result.result.getText(getActivity()), getString(R.string.ok), new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    ViewLocator.goToPaymentTypeMenu(getActivity());
                }
            }, getActivity());
        } else if (result.result.code == APIResult.connection_timeout.code  && CardReaderActivityState.auth.equals(currentState)) {
            // A timeout while authorising may have left the operation done on the server, so a
            // payment is checked as unsigned and a refund is sent to the refund history.
            if (!isRefund())
                errorAfterAuth();
            else
                errorAfterRefund();
        } else {
            // Any other error: a dual reader shows it and ends the screen, a single reader returns
            // to the card-read state and leaves the rest to the base class.
            if (settings.isDualReader()) {        // DualReader
                Alert.show(getString(R.string.attention), result.result.getText(getActivity()), getString(R.string.ok), new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {
                        finishActivity(result.result);
                    }
                }, getActivity());
            } else {
                changeCurrentState(CardReaderActivityState.readCard);
                super.errorResult(result);
            }
        }
    }

    @Override
    public void errorAfterAuth() {
        // Opens the screen that checks a non-signed payment instead of returning a result.
        ViewLocator.goToCheckNonSignedPayment(getActivity());
    }

    @Override
    public void errorAfterRefund() {
        Alert.show(getString(R.string.attention), getString(R.string.check_refund_in_history), getString(R.string.ok), new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                ViewLocator.goToPayments(getActivity(), StatisticType.refunds);
            }
        }, getActivity());
    }

    @Override
    public void successResult(final ResponseBase result) {
        // Success handling is wholly up to the per-reader service handler.
        handler.successResult(result);
    }

    @Override
    public void sendMessageToService(final String key, final String value) {
        Logger.log("sendMessageToService " + key + " " + value);
        try {
            // If the send fails, including when messenger is null, the service is rebound but this
            // message is not resent.
            messenger.send(Msg.get(key, value));
        } catch (Exception e) {
            Logger.log("cannot send message to CardReaderService: " + e.getMessage());
            bindService();
        }
    }

    public void sendMessageToService(final String key1, final String value1, final String key2, final String value2) {
        Logger.log("sendMessageToService " + key1 + " " + value1 + " " + key2 + " " + value2);
        try {
            messenger.send(Msg.get(key1, value1, key2, value2));
        } catch (Exception e) {
            Logger.log("cannot send message to CardReaderService: " + e.getMessage());
            bindService();
        }
    }

    @Override
    public void sendMessageToService(final String key, final int value) {
        Logger.log("sendMessageToService " + key + " " + value);
        try {
            messenger.send(Msg.get(key, value));
        } catch (Exception e) {
            Logger.log("cannot send message to CardReaderService: " + e.getMessage());
            bindService();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        Logger.log("PayActivity onKeyDown " + keyCode);
        // True means the key is consumed; the search key is always swallowed.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                break;
            case KeyEvent.KEYCODE_BACK:
                Logger.log("PayActivity onKeyDown BACK");
                if (getIntent().hasExtra("packageName"))  {  // Выход из приложения возможен, если запрос пришел извне
                    // Back is ignored during auth and inProcess for an external caller; for an
                    // in-app launch, auth shows a reminder alert instead of leaving.
                    if (!CardReaderActivityState.auth.equals(currentState) && !CardReaderActivityState.inProcess.equals(currentState)) {  // Но не в процессе платежа
                        setResult(APIResult.cancel_operation.code, getIntent());
                        finish();
                    }
                } else {
                    if (CardReaderActivityState.auth.equals(currentState)) {
                        final String s = isRefund() ? getString(R.string.complete_refund) : getString(R.string.complete_payment);
                        Alert.show(getString(R.string.attention), s, getString(R.string.ok), null, getActivity());
                    } else {
                        result = super.onKeyDown(keyCode, event);
                    }
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    // Отправка статистики ошибки чтения
    @Override
    public void sendCardReadersErrorStatistic() {
        Analytics analytics = Analytics.getInstance(this);
        // The same reader-type text goes both to analytics and to logcat.
        analytics.send("Read error: " + ReaderType.valueOf(settings.getReaderType()));

        Log.e("Read error", ReaderType.valueOf(settings.getReaderType())+"");
    }

    @Override
    public void finishActivity(final APIResult result) {
        if (getIntent().hasExtra("packageName"))  { // Выход из приложения возможен, если запрос пришел извне
            // The caller gets the result code plus an "errorResult" extra from getAER; an in-app
            // launch just goes home.
            getIntent().putExtra("errorResult", result.getAER());
            setResult(result.code, getIntent());
            finish();
        } else {
            goHome();
        }
    }
}
