package ru.drarelor.merchant.business.domain.bill;

import android.graphics.Bitmap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PayAndSignInvoiceResponse extends ResponseBase {

    public Bitmap bitmap;

}
