/*
 * Base activity that runs service requests through a PostMessageTask and handles their outcome.
 * execute starts a new task bound to this activity and application, replacing the reference to any
 * earlier one. PostMessageTask then calls back into checkResult and then successResult,
 * errorResult or faultResult. The task is cancelled when the activity finishes, and the activity
 * is detached from and re-attached to AppBase around saving and restoring instance state.
 */
package ru.drarelor.merchant.view.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.notify.Notify;

/**
 * Базовая активити с возможностью выполнения неблокирующих запросов к сервису
 */
public abstract class AAsyncActivity extends ALocationActivity implements IAsync {
    protected Context activity;
    protected PostMessageTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for subclasses as the context from getActivity, available from onCreate onward.
        activity = getActivity();
    }

    @Override
    protected void onPause() {
        // Only a finishing activity interrupts its task; a pause for backgrounding or a
        // configuration change leaves it running.
        if (isFinishing()) {
            if (task != null) {
                task.cancel(true);
            }
        }
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Unlike onPause, cancel(false) lets a running sendToService call complete, while the
        // cancelled task then skips its result callbacks.
        if (task != null && !task.getStatus().equals(AsyncTask.Status.FINISHED)) {
            task.cancel(false);
        }
    }

    @Override
    public void execute(Object... params) {
        task = new PostMessageTask(this, getActivity(), (AppBase) getApplication());
        task.execute(params);
    }

    @Override
    public void errorResult(ResponseBase result) {
        errorResult(result, null);
    }

    public void errorResult(ResponseBase result, Handler handler) {
        errorResult(result, handler, false);
    }

    public void errorResult(ResponseBase result, Handler handler, boolean nonBack) {
        // Order matters: a reactivation code goes to the activation screen even on API3; for API3
        // entry points no alert is shown and the caller's handler, if any, receives message 0;
        // otherwise an alert shows the result text, or a generic message when result.result is
        // null.
        if (result.result != null && APIResult.need_reactivation.code == result.result.code) {
            ViewLocator.goToActivation(getActivity(),false);
        } else if(def.entryPoint == EntryPoint.API3){
                if(handler != null) {
                    handler.sendEmptyMessage(0);
                }
        } else {
            Alert.show(
                    getString(R.string.error),
                    result.result != null ? result.result.getText(getActivity()) : getString(R.string.unknown_error),
                    getString(R.string.ok),
                    handler, getActivity(), nonBack
            );
        }
    }

    @Override
    public void faultResult(ResponseBase result) {
        Logger.log("got faultResult in " + getActivity().getClass().getName());
        Notify.show(getApplicationContext(), "fault");
    }

    @Override
    public boolean checkResult(ResponseBase result) {
        // Success depends on the response status alone, not on the result code.
        return result.status == ResultStatus.SUCCESS;
    }

    @Override
    public boolean isInProgress() {
        if (task != null) {
            Logger.log("isInProgress " + task.isInProgress() + " in " + getActivity().getClass().getSimpleName());
        } else {
            Logger.log("task is null in " + getActivity().getClass().getSimpleName());
        }
        return task != null && task.isInProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ((AppBase) getApplication()).detach(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        ((AppBase) getApplication()).attach(this);
    }
}
