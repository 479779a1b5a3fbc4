package ru.drarelor.merchant.view.async;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * Поведение с возможностью выполнения неблокирующих запросов к сервису
 */
public interface IAsync extends IUAsync {

    /**
     * Запуск неблокирующей задачи
     *
     * @param params Список параметров
     */
    void execute(Object... params);

    /**
     * Проверка статуса запроса
     *
     * @return true, если задача ещё не завершена
     */
    boolean isInProgress();

    /**
     * Обработка ошибочных ответов (статус, код результата)
     *
     * @param result Ответ сервиса
     */
    void errorResult(ResponseBase result);

    /**
     * Обработка ошибочных статусов запроса (неверный формат данных итп)
     *
     * @param result Ответ сервиса
     */
    void faultResult(ResponseBase result);

    /**
     * Проверка статуса и кода результата
     *
     * @param result Ответ сервиса
     * @return true, если запрос успешно отработан
     */
    boolean checkResult(ResponseBase result);

    /**
     * Показать индикатор выполнения
     */
    void showProgress();

    /**
     * Скрыть индикатор выполнения
     */
    void dismissProgress();
}
