package ru.drarelor.merchant.view.async;

import ru.drarelor.merchant.business.domain.ResponseBase;

public interface IUAsync {

    /**
     * Отправка запроса к сервису
     *
     * @param params Список параметров
     * @return Ответ сервиса
     */
    ResponseBase sendToService(Object... params);

    /**
     * Called by PostMessageTask on the UI thread with a non-null response that passed checkResult.
     */
    void successResult(ResponseBase result);
}
