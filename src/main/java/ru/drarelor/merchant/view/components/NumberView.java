/*
 * Restricts an EditText to a single character and reports typing to an OnNumberListener, so a row
 * of these views can act as one code entry with focus moved by the listener. The text watcher
 * clears the view (onBack), accepts a first character (onEnter), or keeps only the first character
 * and hands the second to the listener (onNext). The length limit is applied only while a listener
 * is set; with none, the view behaves as a plain EditText.
 */
package ru.drarelor.merchant.view.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class NumberView extends EditText {

    private OnNumberListener onNumberListener = null;

    public interface OnNumberListener{
        void onNext(String value);
        void onEnter();
        void onBack();
    }

    public void setOnNumberListener(OnNumberListener onNumberListener) {
        this.onNumberListener = onNumberListener;
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TextWatcher textWatcher = new TextWatcher(){
            // Set to true before setText below, so the nested onTextChanged that setText fires
            // sees isShow true and does not call onEnter a second time; reset on empty text.
            boolean isShow = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onNumberListener != null){
                     String txt = "" + s;
                     int len = s.length();

                    if(len == 0){
                        isShow = false;
                        onNumberListener.onBack();
                    }
                    else if(len == 1) {
                            // For example, "5" typed into an empty view rewrites the text once and
                            // moves the cursor after it, then calls onEnter exactly once.
                            if(!isShow){
                                isShow = true;
                                setText(txt);
                                setSelection(1);

                                onNumberListener.onEnter();
                            }
                    }
                    else if(len > 1){
                        // With "5" present and "7" typed after it, txt is "57": the view is reset
                        // to "5" and onNext receives "7". If the cursor was before "5", txt is
                        // "75", so "7" stays and "5" is passed on.
                        String _txt = txt.substring(0,1);
                        setText(_txt);
                        setSelection(1);

                        String next = txt.substring(1,2);
                        onNumberListener.onNext(next);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        addTextChangedListener(textWatcher);
    }

    public String getNumber(){
        return "" + getText();
    }

    /**
     * Puts the cursor after the single character, or at 0 when empty, since index 1 would be out
     * of range for empty text.
     */
    public void select(){
        if(getNumber().length() == 0){
            setSelection(0);
        }
        else{
            setSelection(1);
        }
    }
}
