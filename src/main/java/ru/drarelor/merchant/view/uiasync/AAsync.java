/*
 * Base for screen-level async operations. It holds the owning activity, shows and hides a wait
 * dialog for progress, and offers shared error handling. Subclasses still supply IAsync's
 * sendToService, successResult and single-argument errorResult, which can delegate to the handler
 * overloads here.
 */
package ru.drarelor.merchant.view.uiasync;

import android.os.Handler;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;

public abstract class AAsync implements IAsync {
    private final AActivity context;
    
    protected  AActivity getContext(){
    	return context;
    }

    public AAsync(AActivity context) {
    	this.context = context;
    }
    
    public void errorResult(ResponseBase responseBase, Handler alertCallbackHandler) {
    	// Delegates with nonBack set to false.
    	errorResult(responseBase, alertCallbackHandler, false);
    }
    
    /**
     * A need_reactivation result sends the user to activation and shows nothing else. For the API3
     * entry point no dialog appears: the callback handler, if given, just gets empty message 0.
     * Every other entry point shows an error alert with the result's text, or with the generic
     * unknown-error text when result is null.
     */
    public void errorResult(ResponseBase responseBase, Handler alertCallbackHandler, boolean nonBack) {
    	if (responseBase.result != null && APIResult.need_reactivation.code == responseBase.result.code){
    		ViewLocator.goToActivation(context, false);
    	}else{
    		if (context.getDef().entryPoint == EntryPoint.API3 ){
    			if (alertCallbackHandler != null) alertCallbackHandler.sendEmptyMessage(0);
    		}else{
	        	Alert.show(context.getString(R.string.error), (responseBase.result != null) ? responseBase.result.getText(getContext()) : context.getString(R.string.unknown_error), context.getString(R.string.ok), alertCallbackHandler, context, nonBack);
    		}
    	}
    }

    @Override
    public void showProgress() {
        WaitAlert.show(null, context.getString(R.string.please_wait), context);
    }

    @Override
    public void hideProgress() {
        WaitAlert.hide();
    }
}
