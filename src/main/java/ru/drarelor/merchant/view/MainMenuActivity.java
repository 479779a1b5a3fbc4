/*
 * Start screen and main menu. Without a session PIN in its intent it only runs the update check
 * and then routes to activation or PIN entry. With a PIN it wires the five menu buttons to their
 * screens through ViewLocator. On each resume with a PIN it also starts the background check for a
 * card payment that was left unsigned.
 */
package ru.drarelor.merchant.view;

import android.app.Activity;
import android.view.View;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgsign.BgSignTools;
import ru.drarelor.merchant.utils.updateapp.CheckUpdate;
import ru.drarelor.merchant.utils.updateapp.UpdateHandler;

public class MainMenuActivity extends ALocationActivity {

    @Override
    protected void create() {
        // No Pin extra means there is no session yet, so the buttons are left unwired and the
        // start flow runs instead.
        if (getIntent().getStringExtra("Pin") == null) {
            checkUpdateAndRoute();
            return;
        }
        findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLocator.goToMakePayment(MainMenuActivity.this);
            }
        });
        findViewById(R.id.btnHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLocator.goToPaymentMenu(MainMenuActivity.this);
            }
        });
        findViewById(R.id.btnCatalog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLocator.goToCatalog(MainMenuActivity.this);
            }
        });
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLocator.goToSettings(MainMenuActivity.this);
            }
        });
        findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLocator.goToHelp(MainMenuActivity.this);
            }
        });
    }

    // Запуск приложения: проверка обновления, затем активация или ввод PIN
    private void checkUpdateAndRoute() {
        final UpdateHandler handler = new UpdateHandler(this) {
            @Override
            public void done() {
                // Activation is required if the stored Id or Hash is missing or no PIN has been
                // set up; the app asks for the PIN only when all three are present.
                Settings settings = new Settings(getApplicationContext());
                if (settings.getString(Settings.Key.Id) == null || settings.getString(Settings.Key.Hash) == null
                        || !settings.isSetupPin()) {
                    ViewLocator.goToActivation(MainMenuActivity.this, true);
                } else {
                    ViewLocator.goToPin(MainMenuActivity.this);
                }
            }

            @Override
            public void check4Update() {
                checkUpdateAndRoute();
            }
        };
        // The check runs on a separate thread, and its outcome comes back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CheckUpdate.check4UpdateFix(MainMenuActivity.this, true, handler);
                } catch (Exception e) {
                    Logger.log(e);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a screen with a session runs this check.
        if (getIntent().getStringExtra("Pin") != null) {
            BgSignTools.startCheckCanceledPayment(this); // a card payment left unsigned (the app was stopped at the signature)
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.main_menu;
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
