/*
 * Turns a reader error name into an alert whose OK handler picks the next step. A timeout restarts
 * reading and an unavailable command closes the activity. Any other error first marks the state as
 * a failed read and then shows the raw error text.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public class BBPosEmvSwipeErrorProcessor {
	
	public static void check(final ICRBase icrBase, final Activity activity, String error) {	
		// Errors are matched by enum constant name, so error must be non-null or this call throws.
		if (error.equals(BBPosWisePadError.TIMEOUT.name())) {
			Alert.show(activity.getString(R.string.attention), activity.getString(R.string.reader_timeout), activity.getString(R.string.ok), new Handler() {

				@Override
				public void handleMessage(Message msg) {
					icrBase.start();
				}
			}, activity);
		} else if (error.equals(BBPosEmvSwipeError.CMD_NOT_AVAILABLE.name())) {
			Alert.show(activity.getString(R.string.attention), activity.getString(R.string.may_be_battery_low), activity.getString(R.string.ok), new Handler() {

				@Override
				public void handleMessage(Message msg) {
					activity.finish();
				}
			}, activity);
		} else {
			// The state is set before the dialog opens, and this dialog's OK handler takes no
			// further action.
			icrBase.changeCurrentState(CardReaderActivityState.errorRead);
			Alert.show(activity.getString(R.string.attention), error, activity.getString(R.string.ok), new Handler() {

				@Override
				public void handleMessage(Message msg) {
				}
			}, activity);
		}			
	}
}
