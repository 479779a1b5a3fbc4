/*
 * Sends fiscal data for one device and one hash in the background, retrying on a timer until the
 * server reports success. onStartCommand stores the device id and the intent's hash in fields,
 * then starts the timer and makes one attempt at once. Every attempt, including the first, reads
 * those fields when sendToService runs. The service stops on success or on a fault, and keeps
 * retrying on an error.
 */
package ru.drarelor.merchant.utils.bg.bgpayment;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.async.IAsync;
import ru.drarelor.merchant.view.async.PostMessageTask;

/**
 * Класс отвечает за фоновую отправку фискальных данных в АПИ
 *
 */
public class BgFiscalDataService extends Service implements IAsync {

    private PostMessageTask task;
    private CountDownTimer scheduler;
    /**
     * Interval between attempts: 120,000 ms, or two minutes. The timer runs ten times that, twenty
     * minutes in all.
     */
    private static final long liveTime = 1000 * 60 * 2;
    private String device;
    private String hash;

    public BgFiscalDataService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("onStartCommand.BgFiscalDataService:flags=" + flags);
        // Read again on every start command, so a later start replaces both the device and the
        // hash used by pending attempts.
        device = new Settings(getApplicationContext()).getDeviceId();
        // Taken from the "hash" extra. If the extra is missing, null is passed on to
        // uploadFiscalData.
        hash = intent.getStringExtra("hash");
        return startScheduler();
    }

    private int startScheduler() {
        Logger.log("BgFiscalDataService started");
        stopScheduler();
        // Same schedule as the emergency upload: a tick every two minutes for twenty minutes, then
        // no more attempts.
        scheduler = new CountDownTimer(liveTime * 10, liveTime) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.log("CountDownTimer onTick ");
                execute();
                Logger.log("CountDownTimer onTick done");
            }

            @Override
            public void onFinish() {
                Logger.log("CountDownTimer onFinish");
            }
        };
        scheduler.start();
        execute();
        // After a kill, the system redelivers the same intent, so the hash is restored.
        return START_REDELIVER_INTENT;
    }

    private void stopScheduler() {
        if (scheduler != null) {
            scheduler.cancel();
            scheduler = null;
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public void execute(Object... args) {
        task = new PostMessageTask(this, getApplicationContext(),  (AppBase) getApplication());
        task.execute(args);
    }

    @Override
    public boolean isInProgress() {
        return task != null && task.isInProgress();
    }

    @Override
    public ResponseBase sendToService(Object... args) {
        // Depends on device and hash having been set by onStartCommand first.
        return (new BillService(getApplicationContext())).uploadFiscalData(device, hash);
    }

    @Override
    public void successResult(ResponseBase response) {
        // Stops only on SUCCESS. Any other status logs the result text and leaves the timer to
        // retry.
        if (ResultStatus.SUCCESS.equals(response.status)) {
            stopService();
        } else {
            Logger.log("Need to send " + response.result.getText() + " fiscalData(s)");
        }
    }

    @Override
    public void faultResult(ResponseBase response) {
        Logger.log("BgFiscalDataService faultResult: " + (response != null ? response.toString() : "null"));
        // A fault ends the service at once, even while timer ticks remain.
        stopService();
    }

    @Override
    public void errorResult(ResponseBase response) {
        // Errors do not stop the service. Retries go on until success, a fault, or the end of the
        // timer.
        Logger.log("BgFiscalDataService errorResult: " + response.toString());
    }

    @Override
    public boolean checkResult(ResponseBase response) {
        return response.status == ResultStatus.SUCCESS;
    }

    private void stopService() {
        stopScheduler();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Logger.log("BgFiscalDataService onDestroy");
        stopScheduler();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("BgFiscalDataService onBind");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("BgFiscalDataService onUnbind");
        return super.onUnbind(intent);
    }

}
