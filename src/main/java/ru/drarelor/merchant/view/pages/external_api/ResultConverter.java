/*
 * Builds the reply intent for an API result in one of two shapes, chosen by the "Response" extra
 * of the incoming request. The short shape unpacks fields through ShortResult, and the full shape
 * attaches the whole object through FullResult. Defaults differ: success results are full unless
 * SHORT is asked for, errors are short unless FULL is asked for, and parameter results are always
 * short. Each method writes into the out intent and returns it.
 */
package ru.drarelor.merchant.view.pages.external_api;

import android.content.Intent;

import ru.drarelor.api.APICancelPaymentResult;
import ru.drarelor.api.APIErrorResult;
import ru.drarelor.api.APIGetParametersResult;
import ru.drarelor.api.APIPaymentResult;
import ru.drarelor.api.APIReturnPaymentResult;
import ru.drarelor.api.APISettlementResult;
import ru.drarelor.api.APIViewPaymentResult;

public class ResultConverter {
    public enum Response{
        FULL,
        SHORT
    }

    private static boolean isShort(Intent data){
        // The value must equal the enum name exactly: "SHORT" matches, "short" or a missing extra
        // does not, so such requests get the full form.
        return data.hasExtra("Response") && Response.SHORT.toString().equals(data.getStringExtra("Response"));
    }

    private static boolean isFull(Intent data){
        return data.hasExtra("Response") && Response.FULL.toString().equals(data.getStringExtra("Response"));
    }

    public static Intent get(Intent in, Intent out, APIPaymentResult result){
        return isShort(in) ? ShortResult.get(out, result) : FullResult.get(out, result);
    }

    public static Intent get(Intent in, Intent out, APIGetParametersResult result){
        // The request is ignored here: parameter results always use the short form.
        return ShortResult.get(out, result);
    }

    public static Intent get(Intent in,Intent out,APICancelPaymentResult result){
        return isShort(in) ? ShortResult.get(out, result) : FullResult.get(out, result);
    }

    public static Intent get(Intent in, Intent out, APIReturnPaymentResult result){
        return isShort(in) ? ShortResult.get(out, result) : FullResult.get(out, result);
    }

    public static Intent get(Intent in, Intent out, APISettlementResult result){
        return isShort(in) ? ShortResult.get(out, result) : FullResult.get(out, result);
    }

    public static Intent get(Intent in, Intent out, APIViewPaymentResult result){
        return isShort(in) ? ShortResult.get(out, result) : FullResult.get(out, result);
    }

    /**
     * Adds only the version string and returns the same intent.
     */
    public static Intent get(Intent data,String version){
        data.putExtra("Version",version);
        return data;
    }

    public static Intent get(Intent in,Intent out, APIErrorResult result){
        // A null error leaves out unchanged; otherwise the full form needs Response=FULL, and
        // anything else gets the separate ErrorText and ErrorCode extras.
        if(result != null){
            if(isFull(in)){
                out.putExtra("result",result);
            }else {
                out.putExtra("ErrorText", result.ErrorText);
                out.putExtra("ErrorCode", result.ErrorCode);
            }
        }
        return out;
    }
}
