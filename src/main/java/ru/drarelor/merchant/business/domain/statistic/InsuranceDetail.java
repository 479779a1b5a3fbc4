/*
 * Extends the payment detail with insurance contract data read from JSON.
 */
package ru.drarelor.merchant.business.domain.statistic;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateDeserializer;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsuranceDetail extends PaymentDetail {

    /**
     * Both dates in this class go through DateDeserializer; the policy date is read from the JSON
     * key "PolicyDateU", not from a key matching the field name.
     */
    @JsonProperty("InstallmentDateLimit")
    @JsonDeserialize(using = DateDeserializer.class)
    public Date installmentDateLimit;

     @JsonProperty("ContractNumber")
    public String contractNumber;

    @JsonProperty("PolicyDateU")
    @JsonDeserialize(using = DateDeserializer.class)
    public Date policyDate;

    @JsonProperty("InsuredName")
    public String insuredName;

    /**
     * A primitive int, so a reply without "InstallmentFrequency" leaves it 0 rather than null.
     */
    @JsonProperty("InstallmentFrequency")
    public int installmentFrequency;

    @JsonProperty("InsuranceProduct")
    public String insuranceProduct;
}
