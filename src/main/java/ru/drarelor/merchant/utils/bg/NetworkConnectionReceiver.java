/*
 * Starts the background jobs that send signatures and emergency payments, in response to
 * broadcasts. Two custom actions, named after the app package, start one job each, but only while
 * Network reports a connection. Any other broadcast, or a custom action that arrives while the
 * network is down, goes to runOther, which reads ConnectivityManager's network-info extra and
 * starts both jobs once that network is available.
 */
package ru.drarelor.merchant.utils.bg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.bg.bgpayment.BgEmergencyPaymentTools;
import ru.drarelor.merchant.utils.bg.bgsign.BgSignTools;

public class NetworkConnectionReceiver extends BroadcastReceiver {

    /**
     * The action string is built from the package name on each call, so it is different for every
     * app package built from this code.
     */
    public static final String ACTION_START_SIGN_SEND(Context context) {
        return context.getPackageName() + ".START_SIGN_SEND";
    }

    public static final String ACTION_START_EMERGENCY_PAYMENT_SEND(Context context){
        return context.getPackageName() + ".START_EMERGENCY_PAYMENT_SEND";
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        Logger.log("WiFiConnectionReceiver.onReceive " + action);
        // The network check applies only to the custom actions; when it fails, even those intents
        // fall through to runOther.
        if (action != null && Network.networkIsAvailable(context)) {
            if (ACTION_START_SIGN_SEND(context).equals(action)) {
                BgSignTools.startSendSignature(context);
            } else if (ACTION_START_EMERGENCY_PAYMENT_SEND(context).equals(action)) {
                BgEmergencyPaymentTools.start(context);
            } else {
                runOther(intent, context);
            }
        } else {
            runOther(intent, context);
        }
    }

    private void runOther(final Intent intent, final Context context) {

        Bundle extras = intent.getExtras();
        // A missing extras bundle is treated the same as a missing network-info extra.
        NetworkInfo info = extras != null ? extras.getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO) : null;
        if (info == null) {
            Logger.log("Cannot find network info");
        } else if (info.isAvailable()) {
            Logger.log("Network connection established");
            startBgServices(context);
        } else {
            Logger.log("Network connection lost");
        }
    }

    private void startBgServices(final Context context) {
        // Emergency payments are started before signature sending, the reverse of nothing in
        // particular, since each job is started independently with the same Context.
        BgEmergencyPaymentTools.start(context);
        BgSignTools.startSendSignature(context);
    }
}
