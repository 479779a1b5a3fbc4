/*
 * Holds the BlockStatus code read from JSON; it stays -1 when the key is absent, which
 * PaymentBlockStatusResponse treats as not blocked.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PaymentBlockStatus {

    @JsonProperty("BlockStatus")
    public int status = -1;
}
