/*
 * Base for background services that send one request carrying a hash from the start Intent and
 * then stop. onStartCommand stores the hash and starts a PostMessageTask, which reports back
 * through the IAsync methods. Each of the three result callbacks stops the service, and the fault
 * and error ones log the response first. checkResult accepts only a SUCCESS status, and subclasses
 * supply the call itself through sendToService.
 */
package ru.drarelor.merchant.utils.bg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.async.IAsync;
import ru.drarelor.merchant.view.async.PostMessageTask;

/**
 * Фоновый однократный запрос к АПИ с хешем устройства; сервис останавливается по его завершении
 */
public abstract class HashTaskService extends Service implements IAsync {

    private PostMessageTask task;
    protected String hash;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        hash = intent.getStringExtra("hash");
        execute();
        // If the process is killed, the service is not recreated for this start, so the request is
        // simply dropped.
        return START_NOT_STICKY;
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void dismissProgress() {
    }

    @Override
    public void execute(Object... args) {
        task = new PostMessageTask(this, getApplicationContext(), (AppBase) getApplication());
        task.execute(args);
    }

    @Override
    public boolean isInProgress() {
        return task != null && task.isInProgress();
    }

    @Override
    public void successResult(ResponseBase response) {
        stopSelf();
    }

    @Override
    public void faultResult(ResponseBase response) {
        Logger.log(getClass().getSimpleName() + " faultResult: " + response);
        stopSelf();
    }

    @Override
    public void errorResult(ResponseBase response) {
        Logger.log(getClass().getSimpleName() + " errorResult: " + response);
        stopSelf();
    }

    @Override
    public boolean checkResult(ResponseBase response) {
        return response.status == ResultStatus.SUCCESS;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
