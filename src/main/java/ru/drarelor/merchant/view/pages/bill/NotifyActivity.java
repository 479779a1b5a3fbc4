package ru.drarelor.merchant.view.pages.bill;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.ALocationActivity;

public class NotifyActivity extends ALocationActivity {

    @Override
    protected void create() {
        ((TextView) findViewById(R.id.infoView)).setText(getString(R.string.payment_on_sum) + " "
                + SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0)) + " " + getString(R.string.r)
                + " \n" + getString(R.string.payment_on_sum_held2));
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
    }

    private void done() {
        ViewLocator.finActivity(this, getIntent(), APIResult.success.code);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            done();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayout() {
        return R.layout.notify_act;
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.info);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
