/*
 * Numeric password entry dialog. OK passes the typed value to okHandler only if it has 4 to 12
 * characters; otherwise it marks the field and stays open. The cancel button and back both go to
 * cancelHandler.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.utils.Msg;

/**
 * Ввод значения (PIN-кода карты)
 */
public class InputAlert {

    public static Dialog show(String title, String text, final String errorText, String okButton, String cancelButton,
                              final Handler okHandler, final Handler cancelHandler, Context context) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_input);
        dialog.setCanceledOnTouchOutside(false);

        Alert.setText((TextView) dialog.findViewById(R.id.titleText), title);
        Alert.setText((TextView) dialog.findViewById(R.id.msgView), text);
        final EditText input = (EditText) dialog.findViewById(R.id.inputView);
        // The number class with the password variation gives a digit keyboard and masks the typed
        // characters.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        Button ok = (Button) dialog.findViewById(R.id.btnOk);
        ok.setText(okButton);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = input.getText().toString();
                // PIN-код карты: от 4 до 12 цифр
                if (value.length() < 4 || value.length() > 12) {
                    // For example, "123" fails here: the error text is shown on the field and the
                    // dialog stays open for another try.
                    input.setError(errorText);
                    return;
                }
                dialog.dismiss();
                // The value travels in the message built by Msg.get under the key "value"; dismiss
                // does not fire the cancel listener, so only okHandler is notified.
                if (okHandler != null) okHandler.sendMessage(Msg.get("value", value));
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
        // Unlike in ConfirmAlert, the text is set directly, so the cancel button always stays
        // visible.
        cancel.setText(cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel, not dismiss, so the press goes through the same cancel listener as
                // back.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelHandler != null) cancelHandler.sendEmptyMessage(0);
            }
        });

        Alert.show(dialog, context);
        return dialog;
    }
}
