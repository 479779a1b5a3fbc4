/*
 * Checks connectivity through ConnectivityManager and reports it as an APIResult, and
 * networkIsAvailable turns that into a boolean. Each check also stores the app's version name in
 * RequestBase.APP_VERSION.
 */
package ru.drarelor.merchant.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.common.utils.SystemTools;

public final class Network {

    private Network() {
    }

    public static APIResult isNetworkAvailable(Context context) {
        // проверка сети идёт перед каждым запросом: заодно обновляем версию приложения для запросов
        RequestBase.APP_VERSION = SystemTools.getVersionName(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service gives system_service_error, which networkIsAvailable treats the
        // same as no network.
        if (cm == null)
            return APIResult.system_service_error;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unavailable.
        return info != null && info.isConnected() ? APIResult.network_is_available : APIResult.network_is_not_available;
    }

    public static boolean networkIsAvailable(Context context) {
        return APIResult.network_is_available.equals(isNetworkAvailable(context));
    }
}
