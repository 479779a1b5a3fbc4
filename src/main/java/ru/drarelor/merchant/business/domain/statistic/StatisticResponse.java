/*
 * Statistics response with the list of payments under the JSON key Model. The two JsonIgnore
 * fields are neither filled nor written by JSON, so they keep their defaults (null and 0.0) until
 * set in code.
 */
package ru.drarelor.merchant.business.domain.statistic;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.view.pages.statistic.StatisticType;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisticResponse extends ResponseBase {

    @JsonProperty("Model")
    public ArrayList<Payment> payments;

    @JsonIgnore
    public StatisticType type;

    @JsonIgnore
    public double totalAmount;

}
