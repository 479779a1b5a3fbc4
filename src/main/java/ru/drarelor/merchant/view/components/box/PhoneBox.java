/*
 * Is itself an APhone but delegates every operation to an inner APhone inflated from phone_box,
 * adding a check icon shown while the inner phone is valid. The inner field's change listener is
 * set once in setupViewItems; outside listeners are kept here and called only on valid input.
 */
package ru.drarelor.merchant.view.components.box;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.view.components.fields.APhone;

public class PhoneBox extends APhone {
    private ImageView imgCheck;
    /**
     * The inflated inner field; all delegating methods require onFinishInflate to have run first.
     */
    private APhone phoneInput;

    private OnChange onChange = null;

    public PhoneBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getPhone() {
        return phoneInput.getPhone();
    }

    @Override
    public void setValue(String value){
        phoneInput.setValue(value);
    }

    @Override
    public boolean isValid(){
        return phoneInput.isValid();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.phone_box, this);
        setupViewItems();
    }

    private void setupViewItems() {
        imgCheck = findViewById(R.id.imgCheck);
        phoneInput = findViewById(R.id.edtPhone);

        // Handles each change reported by the inner field. Valid input shows the icon and forwards
        // to this box's listener; invalid input hides it without notifying.
        phoneInput.setOnChange(new OnChange() {
            @Override
            public void change() {
                if (phoneInput.isValid()) {
                    imgCheck.setVisibility(VISIBLE);

                    if (onChange != null) {
                        onChange.change();
                    }
                } else {
                    imgCheck.setVisibility(INVISIBLE);
                }
            }
        });
    }

    @Override
    public void clear(){
        phoneInput.clear();
        imgCheck.setVisibility(INVISIBLE);
    }

    @Override
    public void setOnChange(OnChange onChange) {
        this.onChange = onChange;
    }

    /**
     * Same effect as setValue.
     */
    public void setPhone(String value){
        phoneInput.setValue(value);
    }

    @Override
    public void phoneRequestFocus() {
        phoneInput.phoneRequestFocus();
    }

    @Override
    public void setError(String string) {
        phoneInput.setError(string);
    }
}
