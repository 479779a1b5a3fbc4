/*
 * Builds and shows a themed single-button dialog, and holds the text and sizing helpers that
 * ConfirmAlert and InputAlert reuse. The optional handler gets message 0 when the button is
 * pressed or the dialog is cancelled, so the two cases cannot be told apart. The dialog is
 * returned so the caller can close it.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ru.drarelor.merchant.R;

/**
 * Сообщение с одной кнопкой
 */
public class Alert {

    public static Dialog show(String title, String text, String button, Handler handler, Context context) {
        return show(title, text, button, handler, context, false);
    }

    public static Dialog show(String title, String text, String button, final Handler handler, Context context, boolean nonBack) {
        // nonBack selects DialogNonBack instead of a plain Dialog; a touch outside does not cancel
        // either kind.
        final Dialog dialog = nonBack ? new DialogNonBack(context, R.style.Theme_Dialog) : new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCanceledOnTouchOutside(false);

        setText((TextView) dialog.findViewById(R.id.titleText), title);
        setText((TextView) dialog.findViewById(R.id.msgView), text);

        Button okButton = (Button) dialog.findViewById(R.id.btnOk);
        okButton.setText(button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so a button press sends exactly one
                // message.
                dialog.dismiss();
                if (handler != null) handler.sendEmptyMessage(0);
            }
        });
        // "назад" равносилен нажатию кнопки
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (handler != null) handler.sendEmptyMessage(0);
            }
        });

        show(dialog, context);
        return dialog;
    }

    static void setText(TextView view, String text) {
        // A null text hides the view entirely, so a missing title or message takes no space.
        if (text != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    static void show(Dialog dialog, Context context) {
        // окно закрывающейся активити диалог показать не может
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Copying the current attributes first keeps the theme's window settings, while only the
        // width is stretched to the screen and the height fits the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }
}
