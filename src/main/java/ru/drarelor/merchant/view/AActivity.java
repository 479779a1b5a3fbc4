/*
 * Common lifecycle for the app's screens: onCreate loads Settings and the Def, inflates the
 * subclass layout, sets the title, lets a recreated screen restore itself and then calls create,
 * so subclasses only implement the abstract hooks. While a screen other than the main menu is
 * resumed, the application's schedule killer runs for it, and each touch refreshes the touch time.
 * Activity results are logged without PIN extras and are then handled as a reader setup, passed
 * back to an external caller, or given to the default handling.
 */
package ru.drarelor.merchant.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.Def;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;

/**
 * Базовая активити экранов приложения
 */
public abstract class AActivity extends SecureBoundActivity implements IActivity {

    protected Settings settings;
    protected Def def;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new Settings(this);
        setRequestedOrientation(settings.getRequestedOrientation());

        // получение данных с настройками
        def = getIntent().getParcelableExtra("def");
        // A missing Def is replaced by the default one and written back into the intent, so later
        // recreations and getDef find it there.
        if (def == null) {
            Logger.log("!Def recreated!");
            def = ViewLocator.defaultDef(this);
            getIntent().putExtra("def", def);
        }

        // The layout must be set before updateView, which looks up the caption view inside it.
        setContentView(getLayout());
        updateView();

        // savedInstanceState is non-null only on recreation; if restore finishes the activity,
        // create and the stack registration are skipped.
        if (savedInstanceState != null) {
            restore();
            if (isFinishing()) {
                return;
            }
        }
        create();
        ((IApp) getApplication()).addToStack(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // главный экран по бездействию не закрывается
        if (getClass() != ((IApp) getApplication()).getIIntentCreator().getMainMenu()) {
            ((IApp) getApplication()).startScheduleKiller(this);
        }
    }

    @Override
    protected void onPause() {
        ((IApp) getApplication()).stopScheduleKiller(this);
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ((IApp) getApplication()).updateTouchTime();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((AppBase) getApplication()).detach(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ((AppBase) getApplication()).attach(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResultLog(requestCode, resultCode, data);
        // The reader setup result is checked first. Otherwise a non-cancelled result goes back to
        // the caller when the screen was started with a packageName extra or through the API3
        // entry point, and this screen then finishes.
        if (requestCode == ViewLocator.config_reader_result_code && resultCode == APIResult.success_config_reader.code) {
            successSetupReaderType();
        } else if (resultCode != RESULT_CANCELED
                && (getIntent().hasExtra("packageName") || def.entryPoint == EntryPoint.API3)) {
            // результат возвращается вызвавшему приложению
            setResult(resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onActivityResultLog(int requestCode, int resultCode, Intent data) {
        Logger.log(getClass().getSimpleName() + " - onActivityResult - requestCode " + requestCode + " resultCode " + resultCode);
        if (data != null && data.getExtras() != null) {
            // Because the extras are copied, removing Pin and Pin2 affects only what is logged,
            // not the Intent that is passed on to setResult.
            Bundle extras = new Bundle(data.getExtras());
            extras.remove("Pin");
            extras.remove("Pin2");
            Logger.log(extras);
        }
    }

    /**
     * Инициализация экрана
     */
    protected abstract void create();

    protected abstract String getTopBarTitle();

    protected abstract int getLayout();

    protected abstract Activity getActivity();

    public Def getDef() {
        return def;
    }

    @Override
    public boolean isInProgress() {
        // Default for screens that have no long operation; subclasses override it.
        return false;
    }

    /**
     * Переход на домашний экран
     */
    protected void goHome() {
        ViewLocator.goHome(this);
    }

    /**
     * Сохранение PIN сессии
     */
    protected void setUpPin(String pin) {
        getIntent().putExtra("Pin", pin);
    }

    /**
     * Вызывается при пересоздании активити
     */
    protected void restore() {
        Logger.log(getClass().getSimpleName() + " - restore");
    }

    /**
     * Обновление заголовка экрана
     */
    protected void updateView() {
        ViewBuilder.updateTitle((TextView) findViewById(R.id.caption), this, getTopBarTitle(), settings);
    }

    protected void nextStep() {
    }

    /**
     * Вызывается после настройки считывателя карт
     */
    protected void successSetupReaderType() {
    }

    protected Class getClassActivity() {
        return null;
    }
}
