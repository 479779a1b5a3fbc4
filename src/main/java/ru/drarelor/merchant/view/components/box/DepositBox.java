/*
 * Compound view that inflates deposit_box into itself and shows the change due. It recomputes the
 * change whenever the typed cash amount changes or setAmount is called.
 */
package ru.drarelor.merchant.view.components.box;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.components.fields.NumberDecimalInput;

/**
 * Ввод полученной наличными суммы и расчет сдачи
 */
public class DepositBox extends LinearLayout {
    private NumberDecimalInput depositInput;
    private TextView changeView;

    /**
     * Сумма к оплате
     */
    private double amount = 0;

    public DepositBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.deposit_box, this);
        setupViewItems();
    }

    private void setupViewItems() {
        depositInput = (NumberDecimalInput) findViewById(R.id.depositAmount);
        changeView = (TextView) findViewById(R.id.changeView);

        depositInput.setOnInputListener(new NumberDecimalInput.OnNumberDecimalInputListener() {
            @Override
            public void onChange(String value) {
                updateChange();
            }
        });
        // Called once here so the change label is filled before anything is typed.
        updateChange();
    }

    public void focus() {
        depositInput.focus();
    }

    public void setAmount(double amount) {
        this.amount = amount;
        updateChange();
    }

    private void updateChange() {
        // Change is the received sum minus amount, floored at zero: with amount 150, "200" shows
        // 50 and "100" shows 0 rather than -50.
        double change = SystemTools.tryParse(depositInput.getValue()) - amount;
        changeView.setText(SystemTools.doubleFormat(Math.max(change, 0)) + " " + getContext().getString(R.string.r));
    }
}
