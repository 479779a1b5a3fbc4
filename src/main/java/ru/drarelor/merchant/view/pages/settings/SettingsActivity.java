package ru.drarelor.merchant.view.pages.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;

import java.util.Date;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.domain.settings.Setting;
import ru.drarelor.merchant.business.domain.settings.SettingResponse;
import ru.drarelor.merchant.business.domain.settings.SettingType;
import ru.drarelor.merchant.business.services.SettingsService;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.Builder;
import ru.drarelor.merchant.view.components.dialogs.Chooser;
import ru.drarelor.merchant.view.components.dialogs.ConfirmAlert;

public class SettingsActivity extends ALocationActivity {

    private final CheckedHandler checkedHandler = new CheckedHandler() {
        @Override
        public void Check(Setting setting) {
            onSetting(setting);
        }
    };

    @Override
    protected void create() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
        table.removeAllViews();
        SettingResponse response = (SettingResponse) new SettingsService(this).load(this);
        Builder.fillTable(response.settings, table, this, checkedHandler);
    }

    private void onSetting(Setting setting) {
        SettingType type = setting.type;
        if (type == SettingType.pin) {
            ViewLocator.goToChangePin(this);
        } else if (type == SettingType.activation) {
            ConfirmAlert.show(getString(R.string.attention), getString(R.string.reactivation) + "?",
                    getString(R.string.ok), getString(R.string.cancel), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            ViewLocator.goToActivation(SettingsActivity.this, false);
                        }
                    }, null, this);
        } else if (type == SettingType.save_desc || type == SettingType.cash_payment || type == SettingType.lock_screen
                || type == SettingType.print_terminal_receipt || type == SettingType.use_cash_register) {
            settings.setUp(type.getType(), setting.checked);
        } else if (type == SettingType.reader_type) {
            chooseReaderType();
        } else if (type == SettingType.init_reader) {
            ViewLocator.goToConfigReader(this, true);
        } else if (type == SettingType.connect_reader) {
            ViewLocator.goToConfigReader(this);
        } else if (type == SettingType.disconnect_reader) {
            settings.forgotBBposWisePad();
            load();
        } else if (type == SettingType.connect_ecr) {
            ViewLocator.goToConfigECR(this, new Intent());
        } else if (type == SettingType.disconnect_ecr) {
            settings.forgotFprint();
            load();
        } else if (type == SettingType.close_session) {
            ViewLocator.goToCloseSessionECR(this, new Intent());
        } else if (type == SettingType.print_x_report) {
            ViewLocator.goToPrintXReport(this, new Date());
        } else if (type == SettingType.connect_dpp250) {
            ViewLocator.goToConfigDpp250(this, new Intent());
        } else if (type == SettingType.disconnect_dpp250) {
            settings.forgotDpp250();
            load();
        } else if (type == SettingType.close_session_ofd) {
            ViewLocator.goToCloseSessionDPP(this);
        } else if (type == SettingType.history_shift) {
            ViewLocator.goToShiftReports(this);
        }
    }

    private void chooseReaderType() {
        final ReaderType[] types = DefaultValue.getReaderTypes(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (ReaderType type : types) {
            adapter.add(getString(type.label()));
        }
        Chooser.show(adapter, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                settings.setReaderType(types[msg.getData().getInt("index")].value());
                load();
            }
        }, this, false);
    }

    @Override
    protected int getLayout() {
        return R.layout.settings_act;
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.menu_settings);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
