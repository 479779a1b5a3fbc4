/*
 * Shows a dialog of radio buttons, one per card, where a second tap on the checked button clears
 * the selection. OK sends the checked button's id, and Cancel or the back key send an empty
 * message. The dialog and the static hack flag are shared by every call, and the two listeners use
 * hack together to tell a fresh check from a repeat tap. Only the latest dialog is tracked, and
 * the OK and Cancel listeners dismiss it through the static field.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.bill.AppCard;
import ru.drarelor.merchant.common.utils.Msg;

public class RBChooser {
    private static Dialog dialog;

    public static void show(Context context, final ArrayList<AppCard> iItems, String description, final Handler okHandler, final Handler cancelHandler, String okTitle, String cancelTitle, boolean nonBack) {
        if (nonBack) dialog = new DialogNonBack(context, R.style.Theme_Dialog);
        else dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_rb_chooser);

        final RadioGroup rg = (RadioGroup)dialog.findViewById(R.id.radiobuttons);
        rg.setOrientation(RadioGroup.VERTICAL);

        // A tap runs the check-change callbacks first and then this listener. Trace: tapping
        // unchecked button 5 checks it, the change callback sets hack false, and here the else
        // branch sets hack true. Tapping 5 again changes nothing, because a checked RadioButton
        // does not toggle itself off. Here the ids match and hack is true, so clearCheck runs.
        // That fires the change callback, which resets hack to false.
        final View.OnClickListener radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == rg.getCheckedRadioButtonId() && hack) {
                    rg.clearCheck();
                } else {
                    hack = true;
                }
            }
        };

        // Any check-state change, on the newly checked button or the one losing its check, marks
        // the next click as the one that made the check.
        final CompoundButton.OnCheckedChangeListener radioCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hack = false;
            }
        };

        RadioButton rb;
        for (IItem item : iItems) {
            rb = new RadioButton(context);
            rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            rb.setBackgroundResource(R.drawable.list_item_selector);
            rb.setPadding((int) context.getResources().getDimension(R.dimen.bg_padding), 0, 0, 0);
            rb.setTextColor(Color.parseColor(context.getString(R.string.default_text)));
            rb.setOnCheckedChangeListener(radioCheckChangeListener);
            rb.setOnClickListener(radioClickListener);
            // Each card's id becomes the view id, so RadioGroup reports the checked card by its
            // id. Ids must be distinct within the list, or the group cannot tell the buttons
            // apart.
            rb.setTag(item.getId());
            rb.setId(item.getId());
            rg.addView(rb);
            rb.setText(item.getText());
        }

        Button buttonOk = (Button) dialog.findViewById(R.id.btnOk);
        if (buttonOk != null && !nonBack) buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioGroup returns -1 when nothing is checked, for example after a second tap
                // cleared the check, so the handler can receive -1 as "index".
                final int id = rg.getCheckedRadioButtonId();
                if (okHandler != null) {  okHandler.sendMessage(Msg.get("index", id)); }
                RBChooser.dialog.dismiss();
            }
        });
        // In nonBack mode, OK gets no listener and is hidden, leaving Cancel as the only way out.
        if (buttonOk != null) {
            buttonOk.setText(okTitle);
            if (nonBack) buttonOk.setVisibility(View.GONE);
        }

        Button buttonCancel = (Button) dialog.findViewById(R.id.btnCancel);
        if (buttonCancel != null){
            buttonCancel.setText(cancelTitle);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelHandler != null) {  cancelHandler.sendEmptyMessage(0); }
                    RBChooser.dialog.dismiss();
                }
            });
        }

        TextView tvDescription = (TextView) dialog.findViewById(R.id.chooser_description);
        if (tvDescription != null && description != null) {
            tvDescription.setText(description);
            tvDescription.setVisibility(View.VISIBLE);
        }

        // Runs only when the dialog is cancelled, for example by the back key. Under DialogNonBack
        // the back key is ignored, so this does not fire from it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelHandler != null) { cancelHandler.sendEmptyMessage(0); } //отмена по backbutton
            }
        });

        dialog.show();
    }

    /**
     * Shared by every dialog this class creates. It is true only between the click that checked a
     * button and the next check-state change.
     */
    private static boolean hack = false;
}
