/*
 * Holds the authorization code, an EMV data string and an id, each bound from its capitalised JSON
 * key; unknown keys are ignored.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AuthEmv {
    @JsonProperty("AuthCode")
    public String authCode;
    @JsonProperty("Emv")
    public String emv;
    @JsonProperty("Id")
    public String id;
}
