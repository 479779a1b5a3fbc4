/*
 * Payment-scoped print request: adds a payment number to the device fields held by RequestBase and
 * appends it to their text form.
 */
package ru.drarelor.merchant.business.domain.print;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.RequestBase;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TerminalReceipt4PrintRequest extends RequestBase {

    @JsonProperty
    public Integer payment;

    public TerminalReceipt4PrintRequest(Integer payment, String device, String deviceHash) {
        super(device, deviceHash);
        this.payment = payment;
    }

    @Override
    public String toString() {
        // The pair is added only when payment is non-null, so payment 17 appends &payment=17 and
        // null appends nothing.
        return super.toString() +
                (payment != null ? "&payment=" + payment : "");
    }
}
