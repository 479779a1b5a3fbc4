package ru.drarelor.merchant.view.components.fields;

/**
 * Обработчик завершения ввода кода
 */
public interface OnCodeInputListener {
    void onChanged(String value);
}
