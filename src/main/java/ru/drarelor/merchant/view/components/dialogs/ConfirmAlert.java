/*
 * Two-button confirmation dialog built on Alert's helpers. OK dismisses the dialog and notifies
 * okHandler; the cancel button and back both cancel it, so both reach cancelHandler through one
 * listener.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.drarelor.merchant.R;

/**
 * Запрос подтверждения с двумя кнопками
 */
public class ConfirmAlert {

    public static Dialog show(String title, String text, String okButton, String cancelButton,
                              Handler okHandler, Handler cancelHandler, Context context) {
        return show(title, text, okButton, cancelButton, okHandler, cancelHandler, context, false);
    }

    public static Dialog show(String title, String text, String okButton, String cancelButton,
                              final Handler okHandler, final Handler cancelHandler, Context context, boolean nonBack) {
        // The nonBack flag picks DialogNonBack, as in Alert.
        final Dialog dialog = nonBack ? new DialogNonBack(context, R.style.Theme_Dialog) : new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.setCanceledOnTouchOutside(false);

        Alert.setText((TextView) dialog.findViewById(R.id.titleText), title);
        Alert.setText((TextView) dialog.findViewById(R.id.msgView), text);

        Button ok = (Button) dialog.findViewById(R.id.btnOk);
        ok.setText(okButton);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss skips the cancel listener, so pressing OK never also reaches
                // cancelHandler.
                dialog.dismiss();
                if (okHandler != null) okHandler.sendEmptyMessage(0);
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
        // Set through Alert.setText, so a null cancelButton hides the button and leaves an OK-only
        // dialog.
        Alert.setText(cancel, cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so the cancel listener runs and sends the
                // cancel message.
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
