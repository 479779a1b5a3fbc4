/*
 * Sends the OFD registration status request for this merchant and device, using the hash passed in
 * the start Intent; HashTaskService handles starting, callbacks and stopping.
 */
package ru.drarelor.merchant.utils.bg.ofd;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.services.SecureServices;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.HashTaskService;

/**
 * Запрос статуса регистрации в ОФД
 */
public class OFDRegStatusService extends HashTaskService {

    @Override
    public ResponseBase sendToService(Object... args) {
        Settings settings = new Settings(getApplicationContext());
        return new SecureServices(getApplicationContext()).getOFDRegStatus(settings.getMerchantId(), settings.getDeviceId(), hash);
    }
}
