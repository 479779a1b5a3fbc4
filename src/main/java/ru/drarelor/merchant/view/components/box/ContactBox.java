/*
 * Shows a single contact as underlined text after inflating contact_box into itself. init decides
 * by the presence of "@": an address without it is treated as a phone number, formatted by
 * PhoneFormatter, and made clickable to open QuickMenuAlert. An address containing "@" is shown as
 * is, with no click action.
 */
package ru.drarelor.merchant.view.components.box;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.QuickMenuAlert;
import ru.drarelor.merchant.view.components.fields.PhoneFormatter;

public class ContactBox extends LinearLayout {
    private TextView contactView;

    public ContactBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.contact_box, this);
        // Must run after inflation so that findViewById can find contactView; init relies on it
        // being set.
        setupViewItems();
    }

    private void setupViewItems() {
        contactView = findViewById(R.id.contactView);
    }

    public void init(final String contact){
        // contact must be non-null; for example "user@host" takes the plain branch, while digits
        // take the phone branch.
        if(!contact.contains("@")){
            contactView.setText(Html.fromHtml("<u>" + PhoneFormatter.format(contact) + "</u>"));

            contactView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception from opening the menu is caught and shown as a "call not
                    // available" alert rather than passed to the caller.
                    try {
                        QuickMenuAlert.show(getContext(), contact);
                    }
                    catch (Exception nfe){
                        Alert.show(getContext().getString(R.string.attention), getContext().getString(R.string.call_not_available), getContext().getString(R.string.ok), null, getContext());
                    }
                }
            });
        }
        else{
            // No click listener is set here, so an email address is display-only.
            contactView.setText(Html.fromHtml("<u>" + contact + "</u>"));
        }
    }
}
