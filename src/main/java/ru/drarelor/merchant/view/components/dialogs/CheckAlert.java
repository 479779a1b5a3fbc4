/*
 * Builds and shows a full-width two-button confirmation dialog. Each button reports its click by
 * sending an empty message to its own Handler.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ru.drarelor.merchant.R;

public class CheckAlert
{
	public static void show(String msg, String btnTop, String btnBottom,
			final Handler okHandler, final Handler cancelHandler, final Context context)
	{
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_check);
		TextView vt = (TextView)dialog.findViewById(R.id.msgView);
		// A null message, top label or bottom label hides that view rather than leaving it blank.
		if (msg != null) 
		{
			vt.setText(msg);
			vt.setVisibility(View.VISIBLE);
		}
		else
		{
			vt.setVisibility(View.GONE);
		}
		
		Button okButton = (Button)dialog.findViewById(R.id.btnTop);
		if (btnTop != null) 
		{
			okButton.setText(btnTop);
			okButton.setVisibility(View.VISIBLE);
		}
		else
		{
			okButton.setVisibility(View.GONE);
		}
		// With no handler, the button gets no click listener, so tapping it neither dismisses the
		// dialog nor reports anything.
		if (okHandler != null)
		{
			okButton.setOnClickListener(new View.OnClickListener() 
			{		
				@Override
				public void onClick(View arg0) 
				{
					// The dialog is dismissed before the handler is notified, so the handler's
					// code runs after the dialog has closed.
					dialog.dismiss();
					okHandler.sendEmptyMessage(0);
				}
			});
		}
		
		Button cancelButton = (Button)dialog.findViewById(R.id.btnBottom);
		if (btnBottom != null) 
		{
			cancelButton.setText(btnBottom);
			cancelButton.setVisibility(View.VISIBLE);
		} 
		else
		{
			cancelButton.setVisibility(View.GONE);
		}
		if (cancelHandler != null)
		{
			cancelButton.setOnClickListener(new View.OnClickListener() 
			{		
				@Override
				public void onClick(View arg0)
				{
					dialog.dismiss();
					cancelHandler.sendEmptyMessage(0);
				}
			});
		}
		
		// The window attributes are copied and then widened to the full screen width, because the
		// theme's default width would otherwise apply.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());		
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.show();
	}
}
