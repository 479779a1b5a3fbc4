/*
 * Shared base for the service classes. It holds the Context they work with and turns a raw server
 * reply into one normalized ResponseBase through getResult, which the subclasses' network calls
 * return through. ignoreError picks out failures not reported by the server and feeds
 * isEmergencyMode.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.common.logger.Logger;

public class ServiceBase {

    /**
     * Set by the subclass constructors; isEmergencyMode reads it for its resource flag.
     */
    protected Context context;

    protected ResponseBase getResult(ResponseBase response){
        return getResult(response, null);
    }

    /**
     * A reply fails if it has an error, a status other than SUCCESS, or a result code outside the
     * four success codes. On failure the code defaults to server_error and is replaced by
     * error.code when that is non-zero, so error code 0 with desc "x" keeps server_error's code
     * with the text "x". On success, execute runs first, then result becomes APIResult.success
     * even if it was success_activation.
     */
    protected ResponseBase getResult(ResponseBase response, PostExecute execute){
        if(response == null)
            response = new ResponseBase().Result(APIResult.unknown_error);
        else if(response.error != null ||
                (response.status != null && response.status != ResultStatus.SUCCESS) ||
                (response.result != null &&
                    response.result.code != APIResult.success.code &&
                    response.result.code != APIResult.success_activation.code &&
                    response.result.code != APIResult.success_put_to_queue.code &&
                    response.result.code != APIResult.success_config_reader.code) ){

            String text = null;
            int code = APIResult.server_error.code;
            if(response.error != null){
                text = response.error.desc;
                if(response.error.code != 0)
                    code = response.error.code;
            }

            // An existing result is kept and only gains the error text if it had none.
            if(response.result == null)
                response.result = APIResult.getResultByServerCode(code, text);
            else if(response.result.getText() == null)
                response.result.setText(text);
        }else
        {
            if(execute != null)
                execute.execute();
            response.result = APIResult.success;
            if(response.status == null)
                response.status = ResultStatus.SUCCESS;
        }

        return response;
    }

    /**
     * True for a missing reply or result and for the listed unknown, connectivity, timeout, parser
     * and system codes. Any other code yields false.
     */
    protected boolean ignoreError(ResponseBase responseBase){
        return responseBase == null
                || responseBase.result == null
                || responseBase.result.code == APIResult.unknown_error.code
                || responseBase.result.code == APIResult.network_is_not_available.code
                || responseBase.result.code == APIResult.connection_timeout.code
                || responseBase.result.code == APIResult.server_parser_error.code
                || responseBase.result.code == APIResult.system_service_error.code
        ;
    }

    protected boolean isEmergencyMode(ResponseBase responseBase){
        // Emergency mode is possible only when the build resource enables emergency payments.
        if(context.getResources().getBoolean(R.bool.emergency_payment_available)) {
            return ignoreError(responseBase);
        }
        return false;
    }

    protected void sleep(){
        try {
            // Pauses for one second. An interrupt is logged and the method returns early.
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            Logger.log("Sleep error: " + ex.getMessage());
        }
    }

}
