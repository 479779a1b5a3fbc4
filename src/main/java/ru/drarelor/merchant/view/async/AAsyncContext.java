/*
 * Service-based counterpart of the async activity: an IntentService that runs requests through
 * PostMessageTask with the application context, so no activity is tied to the task.
 */
package ru.drarelor.merchant.view.async;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;

/**
 * Базовый контекст с возможностью выполнения неблокирующих запросов к сервису
 */
public abstract class AAsyncContext extends IntentService implements IAsync {

    protected PostMessageTask task;

    protected AAsyncContext(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cancels without interruption when a client unbinds, unless the task has already
        // finished; a cancelled task skips its result callbacks.
        if (task != null && !task.getStatus().equals(AsyncTask.Status.FINISHED)) {
            task.cancel(false);
        }
        return super.onUnbind(intent);
    }

    @Override
    public void execute(Object... params) {
        task = new PostMessageTask(this, getApplicationContext(), ((AppBase) getApplication()));
        task.execute(params);
    }

    @Override
    public boolean checkResult(ResponseBase result) {
        // Success depends on the response status alone.
        return result.status == ResultStatus.SUCCESS;
    }

}
