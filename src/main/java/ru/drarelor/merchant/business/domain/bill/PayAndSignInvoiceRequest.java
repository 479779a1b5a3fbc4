/*
 * Request body for paying an invoice and attaching a signature: Jackson writes the payment id,
 * auth code, Base64 signature and invoice under capitalized names and skips null fields.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.business.domain.order.InvoiceResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PayAndSignInvoiceRequest extends RequestBase {

    @JsonProperty("Payment")
    public String payment;

    @JsonProperty("AuthCode")
    public String authCode;

    @JsonProperty("Base64Sign")
    public String base64Sign;

    @JsonProperty("Invoice")
    public InvoiceResponse invoice;


    /**
     * Leaves every field declared here null, so the object can be created empty and filled field
     * by field.
     */
    public PayAndSignInvoiceRequest() {
    }

    public PayAndSignInvoiceRequest(String payment, String device, String authCode, InvoiceResponse invoice, String base64Sign) {
        super();
        this.payment = payment;
        // The device string is parsed into the inherited device field; a null or non-numeric
        // string makes this constructor throw NumberFormatException.
        this.device = Integer.valueOf(device);
        this.authCode = authCode;
        this.base64Sign = base64Sign;
        this.invoice = invoice;
    }
}
