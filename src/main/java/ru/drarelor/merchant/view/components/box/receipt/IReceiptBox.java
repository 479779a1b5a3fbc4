/*
 * Contract for a receipt form that collects an email and a phone, with checks, focus and error
 * control for each field, and returns the entered destinations as Contacts.
 */
package ru.drarelor.merchant.view.components.box.receipt;

import ru.drarelor.merchant.view.components.box.Contact;
import ru.drarelor.merchant.view.components.box.OnAction;

public interface IReceiptBox {
    void setOnAction(OnAction onAction);
    boolean emailIsValid();
    boolean emailIsEmpty();
    boolean phoneIsValid();
    boolean phoneIsEmpty();
    void emailRequestFocus();
    void phoneRequestFocus();
    void setPhoneError(String msg);
    void setEmailError(String msg);
    void setEmail(String value);
    void setPhone(String value);
    /**
     * See ReceiptBox for the shape of the returned array.
     */
    Contact[] getValues();

}
