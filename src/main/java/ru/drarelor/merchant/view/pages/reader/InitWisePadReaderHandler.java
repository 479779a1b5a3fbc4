/*
 * Starts a WisePad reader when settings mark it as configured, moving to connectingToReader before
 * calling start. Otherwise it opens the reader configuration screen. The message content is
 * ignored, and the header box is refreshed in both cases.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.ViewLocator;

public class InitWisePadReaderHandler extends Handler {
	private final ICRBase icrBase;
	private final Activity activity;

	public InitWisePadReaderHandler(Activity activity, ICRBase icrBase) {
		super();
		this.icrBase = icrBase;
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (icrBase.getSettings().isWisePadConfigured()) {
			icrBase.changeCurrentState(CardReaderActivityState.connectingToReader);
			icrBase.start();
		} else {
			ViewLocator.goToConfigReader(activity);
		}
		icrBase.updateHeaderBox();
	}
}
