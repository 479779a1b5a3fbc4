/*
 * Uploads locally stored emergency payments and refunds to the server in the background, retrying
 * on a timer until the upload result shows nothing left to send. Each start command replaces any
 * running timer with a new one and makes one upload attempt right away. Each attempt runs through
 * a new PostMessageTask, which reports back through the IAsync callbacks below. Those callbacks
 * set the application mode in Settings and stop the service when everything is sent, on a fault,
 * or when the network is unavailable.
 */
package ru.drarelor.merchant.utils.bg.bgpayment;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.AppMode;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.domain.bill.UploadCashPaymentResponse;
import ru.drarelor.merchant.business.domain.bill.UploadCashRefundResponse;
import ru.drarelor.merchant.business.domain.bill.UploadPaymentResponse;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.async.IAsync;
import ru.drarelor.merchant.view.async.PostMessageTask;

/**
 * Класс отвечает за фоновую отправку накопившихся в локальном хранилище эмерджаенси платежей на сервер
 * Отправка повторяется по таймеру
 *
 * Если все платежи и возвраты отправлены, переходим в стандартный режим и останавливаемся
 * Если network_is_not_available, останавливаемся
 */
public class BgEmergencyPaymentService extends Service implements IAsync {

    private PostMessageTask task;
    private CountDownTimer scheduler;
    /**
     * Interval between attempts: 1000 * 60 * 2 = 120,000 ms, or two minutes.
     */
    private static final long liveTime = 1000 * 60 * 2;

    public BgEmergencyPaymentService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("onStartCommand.BgEmergencyPaymentService:flags=" + flags);
        return startScheduler();
    }

    private int startScheduler() {
        Logger.log("BgEmergencyPaymentService started");
        // Cancels a timer left by an earlier start command, so repeated starts never leave two
        // timers firing uploads side by side.
        stopScheduler();
        // Total length is 1,200,000 ms with a 120,000 ms tick, so attempts repeat about every two
        // minutes for twenty minutes. After that onFinish only logs, and the timer makes no more
        // attempts.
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
        // First attempt starts at once, without waiting for the first tick.
        execute();
        // If the process is killed, the system restarts the service and hands the last intent to
        // onStartCommand again, which restarts the timer.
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
        // Creates a new task on every call, so the field tracks only the most recent attempt, and
        // isInProgress reports on that attempt alone.
        task = new PostMessageTask(this, getApplicationContext(),  (AppBase) getApplication());
        task.execute(args);
    }

    @Override
    public boolean isInProgress() {
        return task != null && task.isInProgress();
    }

    @Override
    public ResponseBase sendToService(Object... args) {
        // Builds a new BillService on each call and returns its upload result unchanged to the
        // IAsync caller.
        return (new BillService(getApplicationContext())).uploadPayments();
    }

    @Override
    public void successResult(ResponseBase resp) {

        // Standard mode is set only when both error counts are zero. For example, ecp = 0 and erp
        // = 3 logs three refunds and falls through to emergency mode. A response of any other
        // type, or a null one, fails instanceof and also ends in emergency mode.
        UploadPaymentResponse response = (UploadPaymentResponse) resp;
        if (response.cashPaymentsResponse instanceof UploadCashPaymentResponse) {
            int ecp = ((UploadCashPaymentResponse) response.cashPaymentsResponse).errorSendCount;
            if (ecp == 0) {
                if (response.cashRefundsResponse instanceof UploadCashRefundResponse) {
                    int erp = ((UploadCashRefundResponse) response.cashRefundsResponse).errorSendCount;
                    if (erp == 0) {
                        (new Settings(getApplicationContext())).setAppMode(AppMode.standard);
                        // The service stops only after everything is sent. Any other successful
                        // result leaves the timer running for another attempt.
                        stopService();
                        return;
                    } else {
                        Logger.log("Need to send " + erp + " emergency refund(s)");
                    }
                }
            } else {
                Logger.log("Need to send " +  ecp + " emergency payment(s)");
            }
        }
        (new Settings(getApplicationContext())).setAppMode(AppMode.emergency);
    }

    @Override
    public void faultResult(ResponseBase response) {
        Logger.log("BgEmergencyPaymentService faultResult: " + (response != null ? response.toString() : "null"));
        // Any fault, including a null response, ends the service.
        stopService();
    }

    @Override
    public void errorResult(ResponseBase response) {
        Logger.log("BgEmergencyPaymentService errorResult: " + response.toString());
        // без сети прекращаем работу сервиса
        if(APIResult.network_is_not_available.code == response.result.code) stopService();
    }

    @Override
    public boolean checkResult(ResponseBase response) {
        return response.status == ResultStatus.SUCCESS;
    }

    private void stopService() {
        // The timer is cancelled before stopSelf, so no tick can start a new upload while the
        // service shuts down.
        stopScheduler();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Logger.log("BgEmergencyPaymentService onDestroy");
        // Also cancels the timer when the system destroys the service without stopService being
        // called.
        stopScheduler();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("BgEmergencyPaymentService onBind");
        // Returning null means clients cannot bind to the service. It only runs through
        // startService.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("BgEmergencyPaymentService onUnbind");
        return super.onUnbind(intent);
    }

}
