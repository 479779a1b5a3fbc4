package ru.drarelor.merchant.view.components.fields;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Поле ввода целого числа (только цифры)
 */
public class NumberInput extends AInput {

    public NumberInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
