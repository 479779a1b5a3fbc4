/*
 * Base EditText behind IInput: the value is the plain text, focus also raises the soft keyboard,
 * and setEditable switches both enabling and the cursor. A listener set through
 * setCodeInputListener receives the current text whenever the keyboard action key is pressed.
 */
package ru.drarelor.merchant.view.components.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Базовое поле ввода
 */
public abstract class AInput extends EditText implements IInput {

    private OnCodeInputListener codeInputListener;

    public AInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getValue() {
        return getText().toString();
    }

    @Override
    public void setValue(String value) {
        setText(value);
    }

    @Override
    public void clear() {
        getText().clear();
    }

    @Override
    public void focus() {
        requestFocus();
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void setWrong(String message) {
        setError(message);
    }

    @Override
    public void setEditable(boolean value) {
        setEnabled(value);
        setCursorVisible(value);
    }

    @Override
    public void setCodeInputListener(OnCodeInputListener codeInputListener) {
        this.codeInputListener = codeInputListener;
    }

    /**
     * Нажатие кнопки действия клавиатуры завершает ввод
     */
    @Override
    public void onEditorAction(int actionCode) {
        // The default handling runs first, then the listener gets the text as it stands; with no
        // listener the key only has its default effect.
        super.onEditorAction(actionCode);
        if (codeInputListener != null) {
            codeInputListener.onChanged(getValue());
        }
    }
}
