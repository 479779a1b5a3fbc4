/*
 * Shows a single static wait dialog that closes after a timeout given in seconds. A Handler is
 * told if the wait runs out in break mode. A show call while one is visible is ignored, and hide
 * asks the current dialog to dismiss.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.merchant.R;

public class WaitTimeoutAlert {
    private static  WaitTimeoutDialog dialog;

    public static void show(String title, String message, long timeout, Handler handler, Context context) {
        // Reuse is blocked while visible, so a new timeout or handler passed during that time is
        // lost.
        if (dialog == null || !dialog.isShowing()) {

            dialog = new WaitTimeoutDialog(context, R.style.Theme_Dialog);

            dialog.setContentView(R.layout.wait_dialog);

            if (title != null && title.length()!=0){
                TextView titleText = (TextView) dialog.findViewById(R.id.titleText);
                titleText.setText(title);
            }else (dialog.findViewById(R.id.titleText)).setVisibility(View.GONE);

            TextView messageText = (TextView) dialog.findViewById(R.id.messageText);
            messageText.setText(message);

            // The timed show is used instead of the plain show, so the dismiss timer is started.
            dialog.show(timeout, handler);
        }
    }

    /**
     * For a positive timeout, WaitTimeoutDialog ignores dismiss while its timer runs, so this has
     * no effect until the timeout ends.
     */
    public static void hide(){
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
