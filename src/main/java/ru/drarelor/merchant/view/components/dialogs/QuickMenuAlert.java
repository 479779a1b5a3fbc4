/*
 * Shows a quick-action dialog whose send-SMS button closes the dialog and opens a send-to intent.
 * The intent's URI is the string resource prefix followed by the given contact phone.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ru.drarelor.merchant.R;

public class QuickMenuAlert
{
	public static void show(final Context context, final String contactPhone)
	{
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_quick_menu);

		dialog.findViewById(R.id.btnSendSms).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
				// The phone is appended to the prefix as given, with no encoding, so it must
				// already be in a form the prefix URI accepts.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(context.getString(R.string.send_sms_prefix) + contactPhone));
				context.startActivity(intent);
			}
		});
		
		dialog.show();
	}
}
