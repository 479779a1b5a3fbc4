/*
 * History menu that adds one button per StatisticType to the menuList layout, each button opening
 * the payment list for its type.
 */
package ru.drarelor.merchant.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.view.pages.statistic.StatisticType;
import ru.drarelor.merchant.view.pages.statistic.StatisticTypeConverter;

public class PaymentsMenuActivity extends ALocationActivity {

    @Override
    protected void create() {
        LinearLayout list = (LinearLayout) findViewById(R.id.menuList);
        for (final StatisticType type : StatisticType.values()) {
            // && binds tighter than ||, so installment is always skipped, while cash and
            // cashrefunds are skipped only when cash is not available; every other type is always
            // shown.
            if (type == StatisticType.installment
                    || !settings.isCashAvailable() && (type == StatisticType.cash || type == StatisticType.cashrefunds))
                continue;
            Button button = new Button(this);
            button.setText(StatisticTypeConverter.getCaption(this, type));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewLocator.goToPayments(PaymentsMenuActivity.this, type);
                }
            });
            list.addView(button);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.payments_menu;
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.menu_history);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
