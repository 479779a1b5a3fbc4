package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.view.ALocationActivity;

public class ConfirmCardActivity extends ALocationActivity {

    @Override
    protected void create() {
        CardType cardType = (CardType) getIntent().getSerializableExtra(Extras.cardType);
        ((TextView) findViewById(R.id.cardView)).setText((cardType != null ? cardType.name() : "") + " **** "
                + getIntent().getStringExtra(Extras.lastDigits));
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLocator.goToAuth(ConfirmCardActivity.this);
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.confirm_card_act;
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.confirm_card_title);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
