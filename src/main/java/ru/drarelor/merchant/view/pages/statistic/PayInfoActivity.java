package ru.drarelor.merchant.view.pages.statistic;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.Actions;

public class PayInfoActivity extends PayInfoBaseActivity {

    @Override
    protected void create() {
    }

    @Override
    public void successResult(ResponseBase response) {
        super.successResult(response);
        LinearLayout box = (LinearLayout) findViewById(R.id.actionsBox);
        box.removeAllViews();
        Actions actions = payment != null ? payment.actions : null;
        if (actions == null)
            return;
        if (actions.actionReceipt)
            addAction(box, R.string.receipt, new Runnable() { public void run() { doReceipt(); } });
        if (actions.actionRefund)
            addAction(box, R.string.refund_money, new Runnable() { public void run() { doRefund(); } });
        if (actions.actionVoid)
            addAction(box, R.string.void_payment, new Runnable() { public void run() { doBack(); } });
        if (actions.actionSign)
            addAction(box, R.string.sign_title, new Runnable() { public void run() { doSignature(); } });
    }

    private void addAction(LinearLayout box, int title, final Runnable action) {
        Button button = new Button(this);
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action.run();
            }
        });
        box.addView(button);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
