/*
 * Runs an IAsync's sendToService on AsyncTask's background thread, with progress shown before and
 * hidden after. The response is then routed to successResult or errorResult. Exceptions thrown by
 * the service call are logged and turn into a null response, which becomes an unknown_error
 * result. The inProgress flag, set in onPreExecute, lets onPostExecute deliver a result only once
 * and reports through isInProgress whether the task is active.
 */
package ru.drarelor.merchant.view.uiasync;

import android.content.Context;
import android.os.AsyncTask;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.common.logger.Logger;

public class Task extends AsyncTask<Object, Void, ResponseBase> {
    private IAsync iAsync;
    private boolean inProgress;
    private Context context;

    public Task(IAsync iAsync, Context context) {
        this.iAsync = iAsync;
        this.context = context;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancellation, so the flag is cleared
        // here.
        inProgress = false;
    }

    @Override
    protected void onPreExecute() {
        inProgress = true;
        iAsync.showProgress();
    }

    @Override
    protected ResponseBase doInBackground(Object... objects) {
        ResponseBase responseBase = null;
        try {
            // An exception leaves responseBase null, and onPostExecute routes that to faultResult.
            responseBase = iAsync.sendToService(objects);
        } catch (Exception e) {
            Logger.log(e);
        }
        return responseBase;
    }

    @Override
    protected void onPostExecute(ResponseBase responseBase) {
    	synchronized (this) {
		        if (!inProgress) {
		            Logger.log("Task is not active");
		            return;
		        }
		        try {
		            if (isCancelled()) {
		                return;
		            }
		            iAsync.hideProgress();
		            try {
		                // A null response gives an unknown_error result. A response whose result
		                // code equals success goes to successResult. Anything else goes to
		                // errorResult, including a response with no result.
		                if (responseBase == null) {
		                    faultResult();
		                } else if (checkResult(responseBase)) {
		                    iAsync.successResult(responseBase);
		                } else {
		                    iAsync.errorResult(responseBase);
		                }
		            } catch (Exception e) {
		                Logger.log(e);
		            }
		        } catch (Exception e) {
		            Logger.log(e);
		        }
		        inProgress = false;
		}
    }

    private boolean checkResult(ResponseBase responseBase) {
        return responseBase.result != null && responseBase.result.code == APIResult.success.code;
    }

    private void faultResult() {
        // The context is used only to name its class in the log.
        Logger.log("Got faultResult in " + context.getClass().getName());
        iAsync.errorResult(new ResponseBase().Result(APIResult.unknown_error));
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
