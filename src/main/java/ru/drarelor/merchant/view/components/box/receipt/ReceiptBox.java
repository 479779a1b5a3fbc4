/*
 * Combines an EmailBox and an APhone inflated from receipt_box behind IReceiptBox, forwarding each
 * call to the matching child. getValues turns the two fields into Contacts, keeping only the valid
 * ones. All methods need onFinishInflate to have run.
 */
package ru.drarelor.merchant.view.components.box.receipt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.view.components.box.Contact;
import ru.drarelor.merchant.view.components.box.EmailBox;
import ru.drarelor.merchant.view.components.box.OnAction;
import ru.drarelor.merchant.view.components.fields.APhone;

public class ReceiptBox extends LinearLayout implements IReceiptBox {

    private EmailBox emailBox;
    private APhone phoneBox;

    public ReceiptBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.receipt_box, this);
        setupViewItems();
    }

    private void setupViewItems() {
        emailBox = findViewById(R.id.email);
        // Focus starts on the email field once the layout is inflated.
        emailBox.requestFocus();
        phoneBox = findViewById(R.id.phone);
    }

    @Override
    public void setOnAction(OnAction onAction) {
        emailBox.setOnAction(onAction);
    }

    @Override
    public boolean emailIsValid() {
        return emailBox.isValid();
    }

    @Override
    public boolean emailIsEmpty() {
        // Empty and invalid differ: empty text is invalid too, so callers can tell "not entered"
        // from "entered wrongly".
        return emailBox.getEmail().length() == 0;
    }

    @Override
    public boolean phoneIsValid() {
        return phoneBox.isValid();
    }

    @Override
    public boolean phoneIsEmpty() {
        return phoneBox.getPhone().length() == 0;
    }

    @Override
    public void emailRequestFocus() {
        emailBox.emailRequestFocus();
    }

    @Override
    public void phoneRequestFocus() {
        phoneBox.phoneRequestFocus();
    }

    @Override
    public void setPhoneError(String msg) {
        phoneBox.setError(msg);
    }

    @Override
    public void setEmailError(String msg) {
        emailBox.setError(msg);
    }

    @Override
    public void setEmail(String value) {
        emailBox.setValue(value);
    }

    @Override
    public void setPhone(String value) {
        phoneBox.setValue(value);
    }

    @Override
    public Contact[] getValues() {
        Contact e = null;
        if (emailIsValid()) {
            e = new Contact(emailBox.getEmail(), Contact.Type.EMAIL);
        }
        Contact s = null;
        if (phoneIsValid()) {
            s = new Contact(phoneBox.getPhone(), Contact.Type.SMS);
        }

        return new Contact[]{e, s};
    }
}
