/*
 * Response whose Model object is read into an Order, next to the inherited Status and Error; a
 * missing Model leaves order null.
 */
package ru.drarelor.merchant.business.domain.order;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderResponse extends ResponseBase {

    @JsonProperty("Model")
    public Order order;
}
