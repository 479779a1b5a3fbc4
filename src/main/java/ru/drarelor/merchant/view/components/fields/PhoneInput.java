package ru.drarelor.merchant.view.components.fields;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.components.box.OnChange;

/**
 * Простое поле ввода номера телефона
 */
public class PhoneInput extends APhone {
    private EditText phoneEdit;

    private OnChange onChange = null;

    public PhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        phoneEdit = new EditText(context);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setSingleLine(true);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onChange != null) {
                    onChange.change();
                }
            }
        });
        addView(phoneEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getPhone() {
        return phoneEdit.getText().toString().replaceAll("[^0-9+]", "");
    }

    @Override
    public void setValue(String value) {
        phoneEdit.setText(value);
    }

    @Override
    public boolean isValid() {
        return SystemTools.checkPhone(getPhone());
    }

    @Override
    public void clear() {
        phoneEdit.setText("");
    }

    @Override
    public void setOnChange(OnChange onChange) {
        this.onChange = onChange;
    }

    @Override
    public void phoneRequestFocus() {
        phoneEdit.requestFocus();
    }

    @Override
    public void setError(String error) {
        phoneEdit.setError(error);
    }
}
