/*
 * Request body for paying an invoice in cash, written to JSON by serialize through the shared
 * JsonMapper. The constructor wraps the given invoice id and items in an InvoiceResponse only when
 * items are present.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.connector.JsonMapper;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.business.domain.order.Invoice;
import ru.drarelor.merchant.business.domain.order.InvoiceResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PayInvoiceByCashRequest extends RequestBase {

    @JsonProperty("Amount")
    public final double amount;
    /**
     * Has no JsonProperty, so Jackson writes it under its field name desc.
     */
    public final String desc;

    @JsonProperty("Invoice")
    public InvoiceResponse invoices;


    public PayInvoiceByCashRequest(
            String device,
            String deviceHash,
            double amount,
            String desc,
            String invoiceId,
            ArrayList<Invoice> items)
    {
        super(device, deviceHash);

        this.amount = amount;
        this.desc = desc;

        // With null items the invoice stays null, and NON_NULL leaves out the Invoice key; the
        // list is copied, so later changes to the caller's list do not reach the request.
        if (items != null) {
            this.invoices = new InvoiceResponse();
            this.invoices.items = new ArrayList<>(items);
            this.invoices.id = invoiceId;
        }
    }

    /**
     * Returns the JSON text, or null if Jackson throws an IOException, which is dropped without
     * logging.
     */
    public String serialize() {
        try {
            return JsonMapper.getInstance().mapper.writeValueAsString(this);
        } catch (IOException e) {
        }
        return null;
    }
}
