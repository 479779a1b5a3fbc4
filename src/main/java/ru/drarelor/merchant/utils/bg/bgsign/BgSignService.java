/*
 * Makes a single attempt to upload locally stored signatures for each start command, with no timer
 * or retry. Any result, whether success, error or fault, stops the service, so it runs only as
 * long as one upload.
 */
package ru.drarelor.merchant.utils.bg.bgsign;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.async.IAsync;
import ru.drarelor.merchant.view.async.PostMessageTask;

/**
 * Класс отвечает за фоновую отправку подписей из локального хранилища на сервер
 * После любого ответа (успех, ошибка, сбой) останавливаем работу сервиса
 */
public class BgSignService extends Service implements IAsync {
    private PostMessageTask task;

    public BgSignService() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.log("BgSignService onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("BgSignService onStartCommand flags=" + flags + ". action " + intent.getAction());
        // Each start command launches one upload. A start command while an upload is still running
        // creates a second task.
        return start();
    }

    private int start() {
        Logger.log("BgSignService started");
        execute();
        // If the process is killed before stopSelf, the system restarts the service with the same
        // intent, which triggers another upload.
        return START_REDELIVER_INTENT;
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
        // Reports on the latest task only, since execute overwrites the field.
        return task != null && task.isInProgress();
    }

    @Override
    public ResponseBase sendToService(Object... args) {
        Logger.log("Upload sing start");
        return (new BillService(getApplicationContext())).uploadSign();
    }

    @Override
    public void successResult(ResponseBase r) {
        // Stops whatever the response contains. Any signatures still stored are left for the next
        // startSendSignature.
        stopSelf();
    }

    @Override
    public void faultResult(ResponseBase response) {
        Logger.log("faultResult: " + (response != null ? response.toString() : "null"));
        stopSelf();
    }

    @Override
    public void errorResult(ResponseBase response) {
        Logger.log("errorResult: " + response.toString());
        stopSelf();
    }

    @Override
    public boolean checkResult(ResponseBase response) {
        return response.status == ResultStatus.SUCCESS;
    }

    @Override
    public void onDestroy() {
        Logger.log("BgSignService onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("BgSignService onBind");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("BgSignService onUnbind");
        return super.onUnbind(intent);
    }

}
