/*
 * Reply to an EMV authorization that binds the JSON "Model" object to AuthEmv; dateTime defaults
 * to the local clock in epoch milliseconds at creation, unless the JSON supplies that key.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AuthEMVResponse extends ResponseBase {
    @JsonProperty("Model")
    public AuthEmv authEmv;
    public long dateTime = new Date().getTime();
}
