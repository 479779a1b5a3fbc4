/*
 * Lists which follow-up actions the server allows on a payment, read from the "Receipt", "Refund",
 * "Void" and "Sign" keys; any key absent from the JSON leaves that action false.
 */
package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Actions {

    @JsonProperty("Receipt")
    public boolean actionReceipt;

    @JsonProperty("Refund")
    public boolean actionRefund;

    @JsonProperty("Void")
    public boolean actionVoid;

    @JsonProperty("Sign")
    public boolean actionSign;

}
