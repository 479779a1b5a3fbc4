/*
 * Sets the application mode from the number of stored emergency payments and starts the emergency
 * upload service if needed. Nothing at all happens unless the network is available and the service
 * can be resolved.
 */
package ru.drarelor.merchant.utils.bg.bgpayment;

import android.content.Context;
import android.content.Intent;

import ru.drarelor.merchant.AppMode;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.utils.ServiceTools;
import ru.drarelor.merchant.utils.Settings;

/**
 * Класс отвечает за запуск BgEmergencyPaymentService
 */
public class BgEmergencyPaymentTools {

    public static void start(Context context) {

        if (Network.networkIsAvailable(context) &&
            ServiceTools.isServiceAvailable(context, BgEmergencyPaymentService.class)) {

            // With no stored payments the mode goes back to standard and no service is started.
            // Otherwise the mode is set to emergency before the service is checked.
            if (EmergencyPaymentProvider.getInstance(context).count() == 0) {
                (new Settings(context)).setAppMode(AppMode.standard);
            } else {
                (new Settings(context)).setAppMode(AppMode.emergency);
                // Skips startService when an instance is already running, so its timer is not
                // reset.
                if (!ServiceTools.isRunningService(BgEmergencyPaymentService.class.getName(), context)) {
                    context.startService(new Intent(context, BgEmergencyPaymentService.class));
                } else {
                    Logger.log("BgEmergencyPaymentService already started");
                }
            }

        }

    }

}
