/*
 * Handles the reader-detection message for the generic reader flow. When what == 1 it schedules
 * icrBase.start() two seconds later and shows connectingToReader at once. Any other value
 * schedules a "stop" command after 500 ms and marks the reader not found. The header box is
 * refreshed either way.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.os.Handler;
import android.os.Message;

public class InitReaderHandler extends Handler {
		private final ICRBase icrBase;
		
		public InitReaderHandler(ICRBase icrBase) {
			super();
			this.icrBase = icrBase;
		}

		@Override
        public void handleMessage(Message msg){
        	if (msg.what == 1){
        		// The state changes immediately, while the actual start runs 2000 ms later on
        		// icrBase's handler.
        		icrBase.getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						icrBase.start();
					}
				}, 2000);
        		  
        		icrBase.changeCurrentState(	CardReaderActivityState.connectingToReader );
			}
        	else{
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
