package ru.drarelor.merchant.view.components.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.drarelor.merchant.view.components.box.OnChange;

/**
 * Поле ввода номера телефона
 */
public abstract class APhone extends LinearLayout {

    /**
     * Subclasses supply the formatting and validation; getPhone gives the value to send, not the
     * displayed text.
     */
    public APhone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Номер для отправки (только цифры и "+"), пустая строка, если не введен
     */
    public abstract String getPhone();

    public abstract void setValue(String value);

    public abstract boolean isValid();

    public abstract void clear();

    public abstract void setOnChange(OnChange onChange);

    public abstract void phoneRequestFocus();

    public abstract void setError(String error);
}
