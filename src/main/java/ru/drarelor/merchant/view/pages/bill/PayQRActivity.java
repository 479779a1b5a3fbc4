package ru.drarelor.merchant.view.pages.bill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.util.LinkedHashMap;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.QrCodeFormat;
import ru.drarelor.merchant.view.components.notify.Notify;

/**
 * Окно ввода данных для платежа
 */
public class PayQRActivity extends PayActivity {
    /**
     * код запроса данных для кода
     */
    private static final int CAPTURE_REQUEST_CODE = 39030;

    /**
     * Инициализация формы
     */
    @Override
    protected void create() {
        // Base setup runs first, so the fields and state exist before the scan button is wired.
        super.create();

        int id = getResources().getIdentifier("btnBarcode", "id", getPackageName());
        // The scan button is shown only if the layout has btnBarcode.
        if (id > 0 && findViewById(id) != null) {
            findViewById(id).setVisibility(View.VISIBLE);
            findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewLocator.goToQRCodeScan(getActivity(), CAPTURE_REQUEST_CODE);
                }
            });
        }
    }

    /**
     * Обработка возврата после запуска интент или активити
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful scan with data is handled here. Every other return, including the
        // reader-setup and back codes, goes to PayActivity.
        if (requestCode == CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK && null != intent) {
            onActivityResultLog(requestCode, resultCode, intent);
            resultProcessing(intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Проверяем и разбираем результат полученные данные сканирования кода
     *
     * @param intent - информация полученные из интента
     */
    private void resultProcessing(Intent intent) {
        // The "data" parcelable is copied whether or not a "value" is present.
        getIntent().putExtra("insuranceQrCode", (Parcelable) intent.getParcelableExtra("data"));
        if (intent.getExtras().containsKey("value")) {
            String value = intent.getStringExtra("value");

            // разбираем ответ
            LinkedHashMap<String,String> parsed = QrCodeFormat.simpleParse(value);
            if (null != parsed) {
                // The raw scanned string becomes the description. Parsing only checks that it can
                // be read.
                nextStep(value);
            } else {
                Notify.showLong(getActivity(), getString(R.string.cannot_parse_qr_code));
            }
        }
    }

    /**
     * Переход на следующий шаг
     * @param desc - описание для платежа
     */
    private void nextStep(String desc) {
        // сохранем данные полученные из кода к интенту для передачи их на следущий шаг
        getIntent().putExtra(Extras.desc, desc);
        // признак возврата в главное меню по окончании платежа
        getIntent().putExtra(Extras.goHome, true);

        // Without cash, the card reader opens directly. Otherwise the next screen offers card or
        // cash.
        if (!settings.isCashAvailable()) {
            ViewLocator.goToCardReader(getActivity(), true, true);
        }
        else {
            ViewLocator.goToMakePaymentNext(getActivity());
        }
    }

    /**
     * Старт окна ввода данных для платежа
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("ecommerce PayActivity - onCreate");
        Logger.log(getIntent().getExtras());

        // конвертируем отложеннное ПИН значение в приниматься
        if (getIntent().hasExtra("Pin2")) {
            // Copied into "Pin" before super.onCreate, so the base sees it during setup.
            getIntent().putExtra("Pin", getIntent().getStringExtra("Pin2"));
        }

        super.onCreate(savedInstanceState);
    }
}
