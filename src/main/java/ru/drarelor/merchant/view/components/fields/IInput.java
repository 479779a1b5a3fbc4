package ru.drarelor.merchant.view.components.fields;

/**
 * Поле ввода кода (PIN, код активации, номер договора)
 */
public interface IInput {
    String getValue();

    void setValue(String value);

    void clear();

    void focus();

    void setWrong(String message);

    void setEditable(boolean value);

    /**
     * The listener receives the current value when input is finished with the keyboard action.
     */
    void setCodeInputListener(OnCodeInputListener codeInputListener);
}
