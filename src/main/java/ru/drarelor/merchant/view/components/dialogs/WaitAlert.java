/*
 * Shows and hides a single static wait dialog with a title and a message. A show call while a
 * dialog is already showing does nothing, so the text of the visible dialog is not updated.
 * Outside taps never close it. hide dismisses whichever dialog is current.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.merchant.R;

public class WaitAlert {
    private static Dialog dialog;

    public static void show(String title, String message, Context context) {
        // The visible dialog is kept, so a second show with new text is dropped until hide is
        // called.
        if (dialog == null || !dialog.isShowing()) {

            // This overload always ignores the back key, so only hide closes the dialog.
            dialog = new DialogNonBack(context, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCanceledOnTouchOutside(false);

            // A null or empty title hides the title view instead of showing an empty line.
            if (title != null && title.length() != 0) {
                TextView titleText = (TextView) dialog.findViewById(R.id.titleText);
                titleText.setText(title);
            } else
                (dialog.findViewById(R.id.titleText)).setVisibility(View.GONE);

            TextView messageText = (TextView) dialog.findViewById(R.id.messageText);
            messageText.setText(message);

            dialog.show();
        }
    }

    public static void show(String title, String message, boolean nonBack, Context context, final Handler handler) {
        if (dialog == null || !dialog.isShowing()) {

            if (nonBack) dialog = new DialogNonBack(context, R.style.Theme_Dialog);
            else dialog = new Dialog(context, R.style.Theme_Dialog) {
                @Override
                public void onBackPressed() {
                    if (handler != null) handler.sendEmptyMessage(0);
                    super.onBackPressed();
                }
            };

            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCanceledOnTouchOutside(false);

            if (title != null && title.length() != 0) {
                TextView titleText = (TextView) dialog.findViewById(R.id.titleText);
                titleText.setText(title);
            } else
                (dialog.findViewById(R.id.titleText)).setVisibility(View.GONE);

            TextView messageText = (TextView) dialog.findViewById(R.id.messageText);
            messageText.setText(message);

            dialog.show();
        }
    }


    /**
     * Safe to call when nothing is shown: a null or already hidden dialog is skipped.
     */
    public static void hide() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
