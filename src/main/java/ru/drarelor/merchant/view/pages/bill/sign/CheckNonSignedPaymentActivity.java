/*
 * Finds this device's non-signed payment and opens the signing screen with its id, auth code and
 * amount. With no network at start, it registers for connectivity broadcasts and runs the search
 * once when Wi-Fi connects. The receiverRegistered and searchStarted flags are shared by create,
 * the receiver and onDestroy. Progress and network problems appear as text in infoView, not as
 * dialogs. Any response other than PaymentDetailResponse shows an alert that leads back to the
 * payment type menu.
 */
package ru.drarelor.merchant.view.pages.bill.sign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponse;
import ru.drarelor.merchant.business.services.StatisticsService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class CheckNonSignedPaymentActivity extends AAsyncActivity {

    /**
     * Set only when create registered the receiver, so onDestroy unregisters it only in that case.
     */
    private boolean receiverRegistered = false;
    /**
     * Stops repeated connect broadcasts from starting more than one search; the direct execute in
     * create leaves it unset because the receiver is not registered on that path.
     */
    private boolean searchStarted = false;

    private BroadcastReceiver wifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without network info is only logged, and the screen text stays as it is.
            NetworkInfo networkInfo = intent.getExtras().getParcelable(WifiManager.EXTRA_NETWORK_INFO);

            if(networkInfo == null){
                Logger.log("\u041e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u044e\u0442 \u0434\u0430\u043d\u043d\u044b\u0435 \u043e \u0441\u0435\u0442\u0438");
            } else if(networkInfo.isConnected()){
                Logger.log("Wi-fi connection established");
                if (!searchStarted) {
                    searchStarted = true;
                    execute();
                }
            } else {
                // A lost connection only updates the text; searchStarted stays true, so
                // reconnecting does not start another search.
                Logger.log("Wi-fi connection lost");
                ((TextView) findViewById(R.id.infoView)).setText(getString(R.string.network_is_not_available));
            }
        }
    };

    @Override
    protected void create() {

        // Without a network, wait for a connectivity change before searching
        if(!Network.networkIsAvailable(getActivity())){
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(wifiChangeReceiver, filter);
            receiverRegistered = true;

            ((TextView) findViewById(R.id.infoView)).setText(getString(R.string.network_is_not_available));
        } else {
            execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the flag check.
        if (receiverRegistered) {
            unregisterReceiver(wifiChangeReceiver);
        }
        super.onDestroy();
    }

     @Override
    protected int getLayout() {
        return R.layout.notify_act;
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.search);
    }

    @Override
    public void errorResult(ResponseBase response) {
        // A network-unavailable result is shown inline in infoView; other errors go to the base
        // handling.
        if(APIResult.network_is_not_available.code == response.result.code){
            ((TextView) findViewById(R.id.infoView)).setText(getString(R.string.network_is_not_available));
        } else {
            super.errorResult(response);
        }
    }

    @Override
    public void successResult(ResponseBase response) {
        if(response instanceof PaymentDetailResponse){
            PaymentDetail paymentDetail = ((PaymentDetailResponse) response).paymentDetail;

            // The details are stored as extras on this activity's own intent, and goToSign is
            // given only the activity.
            getIntent().putExtra(Extras.paymentId, String.valueOf(paymentDetail.id));
            getIntent().putExtra(Extras.authCode, paymentDetail.authCode);
            getIntent().putExtra("amount", paymentDetail.amount);
            ViewLocator.goToSign(getActivity());
        }else {
            Alert.show(getString(R.string.attention),
                    getString(R.string.check_payment_in_history), getString(R.string.ok), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // When the alert's handler runs, it opens the payment type menu and
                            // closes this search screen.
                            ViewLocator.goToPaymentTypeMenu(getActivity());
                            finish();
                        }
                    }, getActivity());
        }
    }

    @Override
    public ResponseBase sendToService(Object... params) {

        // Both bounds of the search window come from one clock reading via SystemTools; the last
        // argument is true only for the API3 entry point.
        Date date = new Date();
        long milliSeconds = date.getTime();

        return new StatisticsService(getApplicationContext()).getNonSignedPayment(settings.getDeviceId(),
                HashStore.getHash(getActivity()), SystemTools.getStartTime(milliSeconds), SystemTools.getEndTime(milliSeconds), def.entryPoint == EntryPoint.API3);
    }

    /**
     * Left empty: progress is only the infoView text set in showProgress, and there is no dialog
     * to close.
     */
    @Override
    public void dismissProgress() {

    }

    @Override
    public void showProgress() {
        ((TextView) findViewById(R.id.infoView)).setText(getString(R.string.please_wait));
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

}
