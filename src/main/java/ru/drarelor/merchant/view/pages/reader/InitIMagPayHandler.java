/*
 * Reacts to the result of looking for a reader. A message with what == 1 means a reader is
 * present: the handler either shows a wait or test dialog for a configured iMagPay reader or
 * switches straight to card reading, then posts a "start" command to the service two seconds
 * later. Any other what value posts a "stop" command after half a second and marks the reader as
 * not found. Both paths keep their state in icrBase and end by refreshing its header box.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.ga.Analytics;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitTimeoutAlert;

public class InitIMagPayHandler extends Handler {
	private final ICRBase icrBase;
    private final Activity activity;


	public InitIMagPayHandler(ICRBase icrBase, Activity activity) {
		super();
		this.icrBase = icrBase;
        this.activity=activity;
	}


	@Override
    public void handleMessage(Message msg){
        // what == 1 counts as a reader found; every other value, not only 0, takes the stop
        // branch.
        if (msg.what == 1){
            // Stays false unless the code below switches straight to readCard; while false, the
            // state is set to connectingToReader after the start command is posted.
            boolean ready = false;
            // Only these two states run the dialog-or-readCard choice; from any other state the
            // start command is still posted and the state still becomes connectingToReader.
            if (CardReaderActivityState.readerNotFound.equals(icrBase.getCurrentState()) ||
                    CardReaderActivityState.connectingToReader.equals(icrBase.getCurrentState())) {
                // getIdentifier returns 0 when the package has no string resource named
                // version_imagpay; with 0, isTested is true and the id>0 check below sends control
                // to the readCard branch.
                int id = activity.getResources().getIdentifier("version_imagpay", "string", activity.getPackageName());
                // The || short-circuits, so Settings is only consulted when the resource exists
                // and its value is what gets checked as tested.
                boolean isTested=id==0||new Settings(activity).isTestedMagPay(activity.getString(id));
                if (!isTested) {
                    Analytics.getInstance(activity.getApplicationContext()).send("READER_STARTING");
                }

                // The wait dialog needs both the version resource and an iMagPay reader type in
                // settings; otherwise the reader goes straight to readCard.
                if (id>0&&icrBase.getSettings().getReaderType() == ReaderType.iMagPay.value() ) {
                    // A tested reader gets the power-on text and a timeout of 0, an untested one
                    // the testing text and 30. The handler given to the dialog shows a
                    // cannot-connect alert whose OK finishes the activity with RESULT_OK.
                    WaitTimeoutAlert.show(
                            activity.getString(R.string.please_wait),
                            isTested ?activity. getString(R.string.reader_power_on) : activity.getString(R.string.testing_reader),
                            isTested ? 0L : 30L,
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    Alert.show(activity.getString(R.string.attention), activity.getString(R.string.cannot_connect_to_reader),activity.getString(R.string.ok), new Handler(){
                                        @Override
                                        public void handleMessage(Message msg) {
                                            activity.setResult(Activity.RESULT_OK);
                                            activity.finish();
                                        }
                                    }, activity);
                                }
                            },activity);
                }
                else {
                    icrBase.changeCurrentState( CardReaderActivityState.readCard );
                    ready = true;
                }
            }

            // Posted on icrBase's handler on every what == 1 path, so the start command follows
            // the state change made below.
            icrBase.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    icrBase.sendMessageToService("start", "start");
                }
            }, 2000);

            if (!ready) {
                icrBase.changeCurrentState(	CardReaderActivityState.connectingToReader );
            }
        }
        else{
            // Stop is delayed 500 ms, while the readerNotFound state and the header update happen
            // at once.
            icrBase.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    icrBase.sendMessageToService("stop", "stop");
                }
            }, 500);
            icrBase.changeCurrentState( CardReaderActivityState.readerNotFound );
        }
        icrBase.updateHeaderBox();

    }


}
