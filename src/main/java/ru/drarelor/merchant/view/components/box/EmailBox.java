/*
 * Wraps an email EditText and a check icon inflated from email_box, validating the address with
 * SystemTools.checkEmail. The icon is updated on each text change and when focus leaves the field.
 * Enter reports a valid non-empty address through OnAction, and each text change leaving a valid
 * address fires OnChange. The IME action comes from the Input styleable attribute, defaulting to
 * IME_ACTION_NEXT.
 */
package ru.drarelor.merchant.view.components.box;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.utils.SystemTools;

public class EmailBox extends LinearLayout {
    private ImageView imgCheck;
    private EditText emailEdit;

    private OnAction onAction = null;
    private OnChange onChange = null;
    /**
     * Read in the constructor but applied only in setupViewItems, because emailEdit exists only
     * after onFinishInflate.
     */
    int imeOptions;


    public EmailBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Input);
        imeOptions = a.getInt(R.styleable.Input_imeOptions, EditorInfo.IME_ACTION_NEXT);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.email_box, this);
        // setupViewItems needs the inflated layout; until this runs, every public method that
        // touches emailEdit would use a null field.
        setupViewItems();
    }

    public void setOnAction(OnAction onAction) {
        this.onAction = onAction;
    }

    private void setupViewItems() {
        imgCheck = (ImageView) findViewById(R.id.imgCheck);
        emailEdit = (EditText) findViewById(R.id.edtEmail);
        emailEdit.setImeOptions(imeOptions);

        emailEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus re-checks here; gaining focus leaves the icon as it was.
                if (!hasFocus) {
                    if (SystemTools.checkEmail(getEmail())) {
                        imgCheck.setVisibility(VISIBLE);
                    } else {
                        imgCheck.setVisibility(INVISIBLE);
                    }
                }
            }
        });

        emailEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only the key-up of Enter; the key-down and every other key return false
                // and pass through to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    boolean isVal = true;

                    // Non-empty but invalid text gets an inline error and the event is consumed
                    // without calling onAction.
                    if (emailEdit.getText().toString().length() > 0
                            && !SystemTools.checkEmail(emailEdit.getText().toString())) {
                        setError(getContext().getString(R.string.email_is_wrong));
                        isVal = false;
                    }

                    // The action fires only for valid, non-empty text. Empty text falls to the
                    // else-if and returns false, leaving Enter unconsumed.
                    if (isVal && emailEdit.getText().length() > 0) {
                        if (onAction != null) {
                            onAction.onExecute(emailEdit.getText().toString());
                        }
                    } else if (isVal) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // OnChange fires on each edit while the text is a valid address, not only when it
                // first becomes valid; invalid text just hides the icon.
                if (SystemTools.checkEmail(getEmail())) {
                    imgCheck.setVisibility(VISIBLE);
                    if (onChange != null) {
                        onChange.change();
                    }
                } else {
                    imgCheck.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void clear() {
        emailEdit.setText("");
    }

    public String getEmail() {
        return emailEdit.getText().toString();
    }

    /**
     * A null value leaves the current text unchanged; use clear to empty the field.
     */
    public void setValue(String value) {
        if (value != null) {
            emailEdit.setText(value);
        }
    }

    public void setError(String error) {
        emailEdit.setError(error);
    }

    public void emailRequestFocus(){
        emailEdit.requestFocus();
    }

    public boolean isValid(){
        return SystemTools.checkEmail(getEmail());
    }

    public void setChange(OnChange onChange) {
        this.onChange = onChange;
    }
}
