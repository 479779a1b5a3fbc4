/*
 * Contract that Task drives: sendToService runs on the background thread, and the other methods
 * run on the UI thread around it.
 */
package ru.drarelor.merchant.view.uiasync;

import ru.drarelor.merchant.business.domain.ResponseBase;

public interface IAsync {
    public ResponseBase sendToService(Object... args);

    public void successResult(ResponseBase responseBase);

    public void errorResult(ResponseBase responseBase);
    public void showProgress();

    public void hideProgress();
}
