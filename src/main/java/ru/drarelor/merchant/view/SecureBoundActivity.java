/*
 * Routes every activity start through secure. It copies the current session data into the outgoing
 * intent only for explicit intents aimed at this package, and only when this screen holds a Pin.
 * Subclasses therefore pass the session on without handling it themselves.
 */
package ru.drarelor.merchant.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import ru.drarelor.merchant.ViewLocator;

/**
 * Базовая активити, передающая PIN сессии на экраны приложения
 */
public class SecureBoundActivity extends FragmentActivity {

    /**
     * Дата, за которую показывается статистика платежей
     */
    public static long time = 0;

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(secure(intent));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(secure(intent), requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, secure(intent), requestCode);
    }

    /**
     * PIN передается только экранам своего приложения
     */
    private Intent secure(Intent intent) {
        // Implicit intents, such as the system location settings intent, have no component and
        // receive nothing.
        if (intent.getComponent() != null && getPackageName().equals(intent.getComponent().getPackageName())
                && getIntent().getStringExtra("Pin") != null) {
            ViewLocator.setUpIntent(getIntent(), intent);
        }
        return intent;
    }
}
