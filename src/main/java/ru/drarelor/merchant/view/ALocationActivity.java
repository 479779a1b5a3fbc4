/*
 * Base screen that keeps location tracking running only while it is visible. The broadcast
 * receiver is registered in onCreate and removed in onDestroy, and LocationService is started on
 * resume and stopped on pause through ServiceTools. Subclasses can call needLocationSettingsDialog
 * to send the user to the system location settings.
 */
package ru.drarelor.merchant.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.geo.LocationService;
import ru.drarelor.merchant.utils.Scheduler;
import ru.drarelor.merchant.utils.ServiceTools;
import ru.drarelor.merchant.view.components.dialogs.ConfirmAlert;

/**
 * Базовая активити, определяющая местоположение, пока экран открыт
 */
public abstract class ALocationActivity extends AActivity {

    /**
     * Static, so the prompt appears at most once per process across all location screens, even if
     * the user dismissed it.
     */
    private static boolean locationDialogShown = false;

    private final Scheduler scheduler = new Scheduler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scheduler запускает и останавливает LocationService по широковещательному сообщению
        registerReceiver(scheduler, new IntentFilter(ServiceTools.LOCATION_SERVICE_ACTION(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceTools.startStopService(getApplicationContext(), true, ServiceTools.LOCATION_SERVICE_ACTION(this), LocationService.class);
    }

    @Override
    protected void onPause() {
        ServiceTools.startStopService(getApplicationContext(), false, ServiceTools.LOCATION_SERVICE_ACTION(this), LocationService.class);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(scheduler);
        super.onDestroy();
    }

    /**
     * Предложить включить определение местоположения, если оно выключено
     *
     * @return показан ли диалог
     */
    protected boolean needLocationSettingsDialog() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // No prompt is needed when either GPS or network location is on.
        if (locationDialogShown
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return false;
        }
        // The flag is set before the dialog is shown, so a second call while it is open returns
        // false.
        locationDialogShown = true;
        // Only the OK handler opens the settings screen; the cancel handler is null, so cancelling
        // just closes the dialog.
        ConfirmAlert.show(getString(R.string.attention), getString(R.string.location_disabled),
                getString(R.string.location_settings), getString(R.string.cancel), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }, null, this);
        return true;
    }
}
