/*
 * Model payload of a reader registration reply, holding two string fields read from EmsrAesKeyData
 * and ResetConfigMessage; absent keys leave them null.
 */
package ru.drarelor.merchant.business.domain.reader;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Configure {

    @JsonProperty("EmsrAesKeyData")
    public String emsrAesKeyData;

    @JsonProperty("ResetConfigMessage")
    public String resetConfigMessage;
}
