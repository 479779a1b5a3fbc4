/*
 * Shows a list dialog built from a caller-supplied adapter. A tap on a row sends the row's
 * position, and the row item when possible, to a Handler, then closes the dialog. The dialog is
 * held in a static field, which the click listeners use to close it, so only the most recently
 * shown chooser is tracked.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.utils.Msg;

public class Chooser 
{
	/**
	 * Overwritten on every show call; the listeners dismiss whatever dialog this holds when they
	 * fire.
	 */
	private static Dialog dialog;

	public static void show(ListAdapter adapter, Handler handler, Context context, boolean nonBack)
	{
		show(adapter, null, handler, context, nonBack);
	}

	/**
	 * With nonBack, the back key is ignored and the OK button is hidden, so the only way to close
	 * the dialog is to pick a row.
	 */
	public static void show(ListAdapter adapter, String description, final Handler handler, Context context, boolean nonBack) {
		if (nonBack) dialog = new DialogNonBack(context, R.style.Theme_Dialog);
		else dialog = new Dialog(context, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_chooser);
		((ListView)dialog.findViewById(android.R.id.list)).setAdapter(adapter);
		((ListView)dialog.findViewById(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if (handler != null)
				{
					Object o = parent.getAdapter().getItem(position);
					// The item is attached under "data" only if it is Serializable or Parcelable.
					// Otherwise only "index" is sent, so receivers must allow a missing "data".
					if (o instanceof Serializable) {
						Serializable  s = (Serializable)o;
						handler.sendMessage(Msg.get("index", position, "data", s));
					} else if (o instanceof Parcelable) {
						Parcelable p = (Parcelable) o;
						handler.sendMessage(Msg.get("index", position, "data", p));
					} else {
						handler.sendMessage(Msg.get("index", position));
					}
				}
				// The dialog closes on any row tap, even when no handler was given.
				Chooser.dialog.dismiss();
			}
		});

		View buttonOk = dialog.findViewById(R.id.btnOk);
		// In normal mode, OK closes the dialog without sending any message.
		if (buttonOk != null && !nonBack) buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Chooser.dialog.dismiss();
			}
		});
		if (buttonOk != null && nonBack) buttonOk.setVisibility(View.GONE);

		TextView tvDescription = (TextView) dialog.findViewById(R.id.chooser_description);
		// The description view keeps its layout visibility unless a non-null description is given.
		if (tvDescription != null && description != null) {
			tvDescription.setText(description);
			tvDescription.setVisibility(View.VISIBLE);
		}

		dialog.show();
	}
}
