/*
 * Runs as a HashTaskService background task that loads the application feature settings from the
 * server, passing the inherited hash to SettingsService.applicationFeatures and returning its
 * response; the call arguments are ignored.
 */
package ru.drarelor.merchant.utils.bg.settings;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.services.SettingsService;
import ru.drarelor.merchant.utils.bg.HashTaskService;

/**
 * Загрузка настроек приложения с сервера (отложенная подпись, обязательная фискализация)
 */
public class SyncSettingsService extends HashTaskService {

    @Override
    public ResponseBase sendToService(Object... args) {
        return new SettingsService(getApplicationContext()).applicationFeatures(hash);
    }
}
