/*
 * Flattens each API result type into named extras on the given intent and returns that intent.
 * Payment and return results prefer the nested PaymentInfo and fall back to top-level fields when
 * it is null. Each method reads the result's fields directly, so result must not be null.
 */
package ru.drarelor.merchant.view.pages.external_api;

import android.content.Intent;

import ru.drarelor.api.APICancelPaymentResult;
import ru.drarelor.api.APIGetParametersResult;
import ru.drarelor.api.APIPaymentResult;
import ru.drarelor.api.APIReturnPaymentResult;
import ru.drarelor.api.APISettlementResult;
import ru.drarelor.api.APIViewPaymentResult;

public class ShortResult {
    public static Intent get(Intent data,APIPaymentResult result){
        if(result.PaymentInfo != null){
            // String.valueOf makes this extra a String whatever the type of RRNCode.
            data.putExtra("RRNCode",String.valueOf(result.PaymentInfo.RRNCode));
            data.putExtra("AuthorizationCode",result.PaymentInfo.AuthorizationCode);
            data.putExtra("CardNumber",result.PaymentInfo.CardNumber);
            data.putExtra("Slip", result.PaymentInfo.Slip);
        }else{
            // Without PaymentInfo, only Id, AuthorizationCode and CardNumber are sent; there is no
            // RRNCode or Slip.
            data.putExtra("Id", result.Payment);
            data.putExtra("AuthorizationCode", result.AuthorizationCode);
            data.putExtra("CardNumber", result.CardNumber);
        }

        return data;
    }

    public static Intent get(Intent data,APIGetParametersResult result){
        data.putExtra("TableParameters", result.TableParameters);
        return data;
    }

    public static Intent get(Intent data,APICancelPaymentResult result){
        // CardNumber and Id are added only when present, but Slip is always put, even when it is
        // null.
        if(result.CardNumber != null) {
            data.putExtra("CardNumber", result.CardNumber);
        }

        if(result.Payment != null) {
            data.putExtra("Id", result.Payment);
        }

        data.putExtra("Slip",result.Slip);

        return data;
    }

    public static Intent get(Intent data, APIReturnPaymentResult result){
        if(result.PaymentInfo != null){
            // No String.valueOf here, so the extra's type follows the field, unlike the payment
            // variant.
            data.putExtra("RRNCode",result.PaymentInfo.RRNCode);
            if(result.PaymentInfo.CardNumber != null) {
                data.putExtra("CardNumber", result.PaymentInfo.CardNumber);
            }
            if(result.PaymentInfo.Id != null) {
                data.putExtra("Id", result.PaymentInfo.Id);
            }
            data.putExtra("Slip",result.PaymentInfo.Slip);
        }else{
            // The fallback puts explicit null extras so the caller still finds every key; the
            // String cast picks the String overload of putExtra.
            data.putExtra("Id",result.Id);
            data.putExtra("RRNCode",(String)null);
            data.putExtra("CardNumber",(String)null);
            data.putExtra("Slip",(String)null);
        }

        return data;
    }

    public static Intent get(Intent data,APISettlementResult result){
        data.putExtra("Slip",result.Slip);
        return data;
    }

    public static Intent get(Intent data, APIViewPaymentResult result){
        // PaymentInfo is read without a null check, so it must be set on every result passed here.
        data.putExtra("RRNCode",result.PaymentInfo.RRNCode);
        data.putExtra("AuthorizationCode",result.PaymentInfo.AuthorizationCode);
        data.putExtra("Slip",result.PaymentInfo.Slip);
        data.putExtra("CardNumber",result.PaymentInfo.CardNumber);
        return data;
    }
}
