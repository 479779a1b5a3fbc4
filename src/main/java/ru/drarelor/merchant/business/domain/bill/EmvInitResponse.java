/*
 * Reply whose JSON "Model" value is kept as a single command string; unknown keys are ignored and
 * null fields are left out when serialized.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class EmvInitResponse extends ResponseBase {

    @JsonProperty("Model")
    public String command;
}
