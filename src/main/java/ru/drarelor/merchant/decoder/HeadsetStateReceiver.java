/*
 * Forwards headset plug broadcasts to an ICardReader, marking the dongle ready only when the plug
 * state is 1; detach clears the target, so events received before attach are ignored.
 */
package ru.drarelor.merchant.decoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.drarelor.merchant.view.pages.reader.ICardReader;

public class HeadsetStateReceiver extends BroadcastReceiver {
	ICardReader activity;
	
	public HeadsetStateReceiver(ICardReader activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG) && activity != null) {
			// A missing extra gives -1, which reports not ready just as 0 does.
			int state = intent.getIntExtra("state", -1);
			activity.setDongleReady(state == 1);
		}
	}

	public void detach() {
		activity = null;
	}

	public void attach(ICardReader activity) {
		this.activity = activity;
	}
}
