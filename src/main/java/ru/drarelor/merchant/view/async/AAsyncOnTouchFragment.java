/*
 * Base fragment that runs service requests through PostMessageTask, using its host activity as
 * context, and reports outcomes in alerts or notifications. Before view setup continues, it loads
 * the Def settings object from the host activity's intent, creating and storing a default when
 * none was passed. Subclasses supply the request, the success handling and a touch handler.
 */
package ru.drarelor.merchant.view.async;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.Def;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.notify.Notify;

/**
 * Базовый фрагмент с возможностью выполнения неблокирующих запросов к сервису
 */
public abstract class AAsyncOnTouchFragment extends Fragment implements IAsync {

    protected Def def;
    private PostMessageTask task;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init runs first, so def is already set by the time super.onViewCreated runs.
        init();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Получение и валидация переданных объектов
     */
    private void init() {
        // получение данных с настройками
        Intent intent = getActivity().getIntent();
        def = intent.getParcelableExtra("def");
        if (def == null) {
            Logger.log("!Def recreated!");
            def = ViewLocator.defaultDef(getActivity());
            // Writing the default back into the intent lets later reads of "def" from the same
            // intent find it instead of rebuilding it.
            intent.putExtra("def", def);
        }
    }

    /**
     * Переход на домашний экран
     */
    protected void goHome() {
        ViewLocator.goHome(getActivity());
    }

    /**
     * Остановить задачу
     */
    protected void cancel() {
        if (task != null) {
            // cancel(false) lets a running request finish but suppresses the result callbacks.
            task.cancel(false);
        }
    }

    @Override
    public void execute(Object... params) {
        task = new PostMessageTask(this, getActivity(), (AppBase) getActivity().getApplication());
        task.execute(params);
    }

    @Override
    public boolean isInProgress() {
        return task != null && task.isInProgress();
    }

    @Override
    public void errorResult(ResponseBase result) {
        errorResult(result, null);
    }

    public void errorResult(ResponseBase result, Handler handler) {
        // Unlike the activity version, there is no API3 branch here: any error other than
        // reactivation shows an alert, and the handler is passed to the dialog.
        if (result.result != null && APIResult.need_reactivation.code == result.result.code) {
            ViewLocator.goToActivation(getActivity(),false);
        } else {
            Alert.show(getString(R.string.error),
                    result.result != null ? result.result.getText(getActivity()) : getString(R.string.unknown_error),
                    getString(R.string.ok),
                    handler, getActivity()
            );
        }
    }

    @Override
    public void faultResult(ResponseBase result) {
        // PostMessageTask calls this only with a null result, so just a generic notification is
        // shown.
        Notify.show(getActivity(), "fault");
    }

    @Override
    public boolean checkResult(ResponseBase result) {
        return result.status == ResultStatus.SUCCESS;
    }


    /**
     * Обработка события касания
     * @param event Событие касания
     */
    public abstract void dispatchTouchEvent(MotionEvent event);

}
