/*
 * Builds a read-only panel of two labelled rows, merchant id and company name, read from Settings
 * when the view is constructed. Each row comes from Builder.create with layout gravity, right
 * alignment and separator settings taken from resources.
 */
package ru.drarelor.merchant.view.components.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.components.Builder;

public class AccountBox extends LinearLayout {

    public AccountBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViewItems();
    }

    private void setupViewItems() {
        Settings setting = new Settings(getContext());

        String merchantId = setting.getString(Settings.Key.MerchantId);

        // A null merchant id is shown as an empty string; the company value is passed as Settings
        // returns it.
        addView(Builder.create(getContext(), getContext().getString(R.string.merchant_id), merchantId != null ? merchantId : "", getResources().getInteger(R.integer.gravity_field), Gravity.RIGHT, getResources().getBoolean(R.bool.separator), false));
        addView(Builder.create(getContext(), getContext().getString(R.string.company_name), setting.getString(Settings.Key.Company), getResources().getInteger(R.integer.gravity_field), Gravity.RIGHT, getResources().getBoolean(R.bool.separator), false));
    }
}
