/*
 * Shows the details of a scanned QR payment and lets the user choose card or cash. create reads
 * the amount and description from the intent extras. If the description holds QR fields, it
 * renders them as a table and, when no amount was passed, takes Amount (and VAT when
 * OFD-registered) from the parsed code into the intent. Otherwise it shows plain description and
 * sum rows. The card button opens the card reader, and the cash button appears only when cash is
 * allowed, passing this screen's intent on.
 */
package ru.drarelor.merchant.view.pages.bill;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.QrCodeFormat;
import ru.drarelor.merchant.utils.bg.ofd.OFDStatus;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.components.Builder;

/**
 * Окно ввода данных для платежа
 */
public class PayQRNextActivity extends AActivity {

    // ======================================================
    // ========= Overrides ==================================
    // ======================================================
    @Override
    protected String getTopBarTitle() {
        return getString(R.string.payment_title);
    }

    @Override
    protected int getLayout() {
        return R.layout.pay_act_next;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    // ======================================================
    // ========= Trigger Events =============================
    // ======================================================

    /**
     * После отрисовки активити
     */
    @Override
    protected void create() {
        // With no extras, create returns before any button handlers are attached.
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            Logger.log("AuthActivity bundle is null");
            return;
        }

        LinearLayout mainView = (LinearLayout) findViewById(R.id.headerBox);

        // Unboxed comparison below: an amount of 0 means the caller gave no amount, so it is taken
        // from the QR data.
        Double amount = bundle.getDouble("amount", 0.0);
        String value = bundle.getString(Extras.desc);
        if (QrCodeFormat.hasFields(value)) {
            QrCodeFormat.makeTable(getActivity(), mainView, value);

            if (amount == 0) {
                LinkedHashMap<String, String> parsed = QrCodeFormat.simpleParse(value);
                // Only a positive parsed Amount is stored, for example "250.50" becomes 250.5;
                // zero or below leaves the extra unset.
                if (parsed.containsKey("Amount")) {
                    amount = SystemTools.tryParse(parsed.get("Amount"));
                    if (amount > 0) {
                        getIntent().putExtra("amount", amount);
                    }
                }
                // VAT is written only for an OFD-registered device. A VAT field is parsed and cast
                // to int, so "10" gives 10; with no VAT field, 18 is used.
                if (settings.getOFDRegStatus() == OFDStatus.REGISTERED) {
                    // регистрация ККТ выполнена ранее
                    if (parsed.containsKey("VAT")) {

                        Integer vat = (int) SystemTools.tryParse(parsed.get("VAT"));
                        Logger.log("found vat " + vat);
                        getIntent().putExtra("vat", vat);
                    } else {
                        // заносим ставку НДС по умолчанию
                        getIntent().putExtra("vat", 18);
                    }
                }
            }
        } else {
            // устанавливаем текст описания на страницу
            mainView.addView(Builder.create(getActivity(), getString(R.string.desc_title)+":", value, true));
            // The sum is formatted and followed by the currency string.
            mainView.addView(Builder.create(getActivity(), getString(R.string.sum), SystemTools.doubleFormat(amount) + " " + getString(R.string.r), true));
        }

        // обработчик выбора оплаты по картам
        findViewById(R.id.btnCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLocator.goToCardReader(getActivity(), true, true);
            }
        });

        // Cash is offered only when settings allow it, and the handler passes this intent so the
        // amount, description and VAT gathered here move on.
        if (settings.isCashAvailable()) {
            // обработчик выбора оплаты по наличке
            findViewById(R.id.btnCash).setVisibility(View.VISIBLE);
            findViewById(R.id.btnCash).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewLocator.goToPayByCash(getActivity(), getIntent());
                }
            });
        } else {
            findViewById(R.id.btnCash).setVisibility(View.GONE);
        }
    }
}
