/*
 * Four-digit code entry made of four NumberInput fields inflated from code_input_box. Typing a
 * character moves the focus to the next field. Filling the fourth field, or pressing Enter in it,
 * hands the joined value to the OnCodeInputListener through onEnter. The canFocus flag is shared
 * by all the handlers: a delete key sets it false, and typing, clear() or pin2-pin4 gaining focus
 * set it true. When it is true, onChangeFocus moves the focus to the first empty field. The pass
 * XML attribute masks all four fields.
 */
package ru.drarelor.merchant.view.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.view.components.fields.IInput;
import ru.drarelor.merchant.view.components.fields.NumberInput;
import ru.drarelor.merchant.view.components.fields.OnCodeInputListener;

public class CodeInput extends LinearLayout implements IInput{

    private NumberInput pin1View;
    private NumberInput pin2View;
    private NumberInput pin3View;
    private NumberInput pin4View;

    private OnCodeInputListener codeInputListener;
    private boolean canFocus = true;
    private boolean isPassword = true;

    public CodeInput(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Read custom attribute values
        TypedArray arr =
                context.obtainStyledAttributes(attrs, R.styleable.ru_drarelor_merchant_view_components_CodeInput);

        // The attribute defaults to false when absent, so this replaces the field's initial true.
        isPassword = arr.getBoolean(R.styleable.ru_drarelor_merchant_view_components_CodeInput_pass, false);
        arr.recycle();
    }

    /**
     * This listener is shared by pins 2 to 4. It sets canFocus back to true before calling
     * onChangeFocus, so a field that gains focus always sends it on to the first empty field.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                canFocus = true;
                onChangeFocus();
            }
        }
    };

    @Override
    public void setCodeInputListener(OnCodeInputListener codeInputListener)
    {
        this.codeInputListener = codeInputListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.code_input_box, this);

        setupViewItems();
    }

    private void setupViewItems()
    {
        pin1View = (NumberInput) findViewById(R.id.pin1Input);
        // Unlike the shared listener, this one runs on both gaining and losing focus. It redirects
        // only when pin1 already has text, and it still obeys canFocus.
        pin1View.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (pin1View.getText().length() != 0)
                    onChangeFocus();
            }
        });
        pin1View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length check stops the focus moving when the field is emptied, for example
                // by clear().
                if (s.length() > 0){
                    canFocus = true;
                    pin2View.requestFocus();
                }
            }
        });

        pin2View = (NumberInput) findViewById(R.id.pin2Input);
        pin2View.setOnFocusChangeListener(onFocusChangeListener);
        pin2View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    canFocus = true;
                    pin3View.requestFocus();
                }
            }
        });
        pin2View.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete in the second field is always consumed and calls clear() on the first
                // field. canFocus is set false first, so pin1's focus handler does not redirect
                // the focus elsewhere.
                if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DEL == event.getKeyCode()) {
                    canFocus = false;
                    pin1View.clear();
                    return true;
                }

                return false;
            }
        });

        pin3View = (NumberInput) findViewById(R.id.pin3Input);
        pin3View.setOnFocusChangeListener(onFocusChangeListener);
        pin3View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    canFocus = true;
                    pin4View.requestFocus();
                }
            }
        });
        pin3View.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DEL == event.getKeyCode()) {
                    canFocus = false;
                    pin2View.clear();
                    return true;
                }

                return false;
            }
        });

        pin4View = (NumberInput) findViewById(R.id.pin4Input);
        pin4View.setOnFocusChangeListener(onFocusChangeListener);
        pin4View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    canFocus = true;
                    // onEnter is posted so it runs after the current text-change callback has
                    // finished, with the focus already removed from the last field.
                    pin4View.clearFocus();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onEnter();
                        }
                    });
                }
            }
        });
        pin4View.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter reports the value at once, even if some fields are still empty.
                    if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                        onEnter();
                        return true;
                    }
                    else if (KeyEvent.KEYCODE_DEL == event.getKeyCode() && pin4View.getText().length() == 0) {
                        canFocus = false;
                        pin3View.clear();
                        return true;
                    }
                }
                return false;
            }
        });

        if (isPassword) {
            pin1View.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pin2View.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pin3View.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pin4View.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void onEnter()
    {
        if (codeInputListener != null)
            codeInputListener.onChanged(getValue());
    }

    /**
     * The focus goes to the first empty field in order 1 to 4, or to the fourth when all are
     * filled. A disabled target is left alone without trying a later field, and nothing happens
     * while canFocus is false.
     */
    private void onChangeFocus()
    {
        if (!canFocus)
            return;

        if (pin1View.getText().length() == 0)
        {
            if (pin1View.isEnabled())
                pin1View.requestFocus();
        }
        else if (pin2View.getText().length() == 0)
        {
            if (pin2View.isEnabled())
                pin2View.requestFocus();
        }
        else if (pin3View.getText().length() == 0)
        {
            if (pin3View.isEnabled())
                pin3View.requestFocus();
        }
        else if (pin4View.isEnabled())
        {
            pin4View.requestFocus();
        }
    }

    public void focus()
    {
        onChangeFocus();
    }

    public String getValue() {
        // The four fields are joined in order, so the digits 1, 2, 3 and 4 give "1234". The first
        // field uses NumberInput's getValue, the others their raw text.
        return pin1View.getValue() + pin2View.getText().toString() + pin3View.getText().toString() + pin4View.getText().toString();
    }

    public void setWrong(String message)
    {
        // The error is always shown on the fourth field, whichever digit caused it.
        pin4View.setError(message);
    }

    public void clear() {
        // canFocus is set true before clearing so the focus handlers can move the focus again.
        // Emptying the fields does not advance the focus, because the text watchers only react to
        // non-empty text.
        canFocus = true;
        pin1View.getText().clear();
        pin2View.getText().clear();
        pin3View.getText().clear();
        pin4View.getText().clear();

        pin1View.requestFocus();
    }

    @Override
    public void setValue(String value) {
        // value needs at least four characters, or substring throws; characters after the fourth
        // are ignored. Each setText fires that field's watcher, so the focus advances and filling
        // the fourth field posts onEnter, which passes the value to the listener.
        pin1View.setText(value.substring(0, 1));
        pin2View.setText(value.substring(1, 2));
        pin3View.setText(value.substring(2, 3));
        pin4View.setText(value.substring(3, 4));
    }

    @Override
    public void setEditable(boolean value) {
        pin1View.setEditable(value);
        pin1View.setFocusable(value);
        pin2View.setEditable(value);
        pin2View.setFocusable(value);
        pin3View.setEditable(value);
        pin3View.setFocusable(value);
        pin4View.setEditable(value);
        // Along with the editable flag, focusability is switched for all four fields. The fourth
        // field then loses focus.
        pin4View.setFocusable(value);

        pin4View.clearFocus();
    }
}
