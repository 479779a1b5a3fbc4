/*
 * Runs one service request off the main thread for an IAsync owner and delivers the outcome back
 * on the main thread. onPreExecute registers the task with AppBase and shows progress, and
 * doInBackground calls sendToService. Afterwards onPostExecute or onCancelled unregisters the
 * task. setActivity lets the task follow an activity being detached or recreated by hiding or
 * showing progress.
 */
package ru.drarelor.merchant.view.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.PrintWriter;
import java.io.StringWriter;

import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * Задача
 */
public class PostMessageTask extends AsyncTask<Object, Void, ResponseBase> {

    private IAsync iAsync;
    private Context context;
    private AppBase appBase;
    /**
     * Set in onPreExecute and cleared by onCancelled or after a delivered result; isInProgress
     * exposes it to owners.
     */
    private boolean inProgress;

    public PostMessageTask(IAsync iAsync, Context context, AppBase appBase) {
        this.iAsync = iAsync;
        this.context = context;
        this.appBase = appBase;
    }

    /**
     * Изменить контекст задачи
     *
     * @param context Активити
     */
    public void setActivity(Context context) {
        this.context = context;
        if (this.context == null) {
            // при уничтожении активити отключим его от задачи
            onActivityDetached();
        } else {
            // при пересоздании активити подключим его к задаче
            onActivityAttached();
        }
    }

    /**
     * Метод вызывается при пересоздании активити
     */
    protected void onActivityAttached() {
        // показать диалог загрузки
        iAsync.showProgress();
    }

    /**
     * Метод вызывается при уничтожении активити
     */
    protected void onActivityDetached() {
        // скрыть диалог загрузки
        iAsync.dismissProgress();
    }

    @Override
    protected void onCancelled() {
        appBase.removeTask(this);
        this.inProgress = false;
    }

    @Override
    protected void onPreExecute() {
        appBase.addTask(context, this);
        iAsync.showProgress();
        this.inProgress = true;
    }

    @Override
    protected ResponseBase doInBackground(Object... params) {
        ResponseBase response = null;
        // Any exception from the request is logged and the response stays null, which
        // onPostExecute reports through faultResult.
        try {
            response = iAsync.sendToService(params);
        } catch (Exception e) {
            if (e == null) {
                Logger.log("Exception: null");
            } else {
                if (e.getMessage() == null) {
                    Logger.log("Exception: null message");
                } else {
                    Logger.log("Exception: " + e.getMessage());
                }
                Logger.log(e);
            }
        }
        return response;
    }

    @Override
    protected synchronized void onPostExecute(ResponseBase result) {
        appBase.removeTask(this);
        // Delivery holds a lock on AAsyncActivity.class, which every task instance shares.
        synchronized (AAsyncActivity.class) {
            if (!this.inProgress) {
                Logger.log("answer in inactive task o_O");
            } else if (!isCancelled()) {
                try {
                    iAsync.dismissProgress();
                    // Dispatch order: a null response is a fault, a response passing checkResult
                    // is a success, anything else is an error; progress is hidden first in each
                    // case.
                    if (result == null) {
                        iAsync.faultResult(result);
                    } else if (iAsync.checkResult(result)) {
                        iAsync.successResult(result);
                    } else {
                        iAsync.errorResult(result);
                    }
                } catch (Exception e) {
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    Logger.log("onPostExecute error: " + errors.toString());
                }
                this.inProgress = false;
            }
        }
    }

    public boolean isInProgress() {
        return inProgress;
    }


}
