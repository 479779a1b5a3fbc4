/*
 * Shows a reader error string in an alert with an OK button whose handler takes no action. Unlike
 * the swipe-error processor, it never changes the reader state or restarts reading.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public class BBPosWisePadErrorProcessor {
	
	public static void check(ICRBase icrBase, final Activity activity, String error) {	
		// Errors are matched by enum constant name, so error must be non-null.
		if (error.equals(BBPosWisePadError.FAIL_TO_START_BTV2.name())) {
			Alert.show(activity.getString(R.string.attention), error, activity.getString(R.string.ok), new Handler() {

				@Override
				public void handleMessage(Message msg) {
				}
			}, activity);
		} else {			
			Alert.show(activity.getString(R.string.attention), error, activity.getString(R.string.ok), new Handler() {

				@Override
				public void handleMessage(Message msg) {
				}
			}, activity);
		}			
	}
}
