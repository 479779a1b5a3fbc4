/*
 * Amount field that limits what can be typed in two layers: a key listener for the allowed
 * characters and an input filter for the overall shape. It reports every text change to an
 * optional listener.
 */
package ru.drarelor.merchant.view.components.fields;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

/**
 * Поле ввода суммы: рубли и до двух знаков копеек, разделитель "," или "."
 */
public class NumberDecimalInput extends AInput {

    public interface OnNumberDecimalInputListener {
        void onChange(String value);
    }

    private OnNumberDecimalInputListener onInputListener = null;

    public NumberDecimalInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        // пробел допускается: суммы выводятся через SystemTools.doubleFormat ("1 234,00")
        setKeyListener(DigitsKeyListener.getInstance("0123456789., "));
        // The raw input type only chooses the decimal keyboard and keeps the DigitsKeyListener set
        // above.
        setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        InputFilter[] filters = getFilters();
        // The new filter is appended after the existing ones, so filters from the layout, such as
        // a length limit, keep working.
        InputFilter[] withFraction = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, withFraction, 0, filters.length);
        withFraction[filters.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the text the edit would produce; "1 234,5" and "12." are accepted, while
                // "12,345" and "1.2.3" are not.
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                if (result.matches("[0-9 ]*([.,][0-9]{0,2})?")) {
                    return null;
                }
                // Returning the replaced part of the old text cancels the edit; for a plain
                // insertion that part is empty, so nothing is inserted.
                return dest.subSequence(dstart, dend);
            }
        };
        setFilters(withFraction);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, including setValue and clear.
                if (onInputListener != null) {
                    onInputListener.onChange(s.toString());
                }
            }
        });
    }

    public void setOnInputListener(OnNumberDecimalInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }
}
