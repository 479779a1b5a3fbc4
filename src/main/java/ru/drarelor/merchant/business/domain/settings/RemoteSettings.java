/*
 * Carries two server-side flags whose JSON keys equal the field names; a key missing from the
 * reply leaves its flag false, the primitive default.
 */
package ru.drarelor.merchant.business.domain.settings;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteSettings {

    @JsonProperty
    public boolean DelayedSignatureEnabled;

    @JsonProperty
    public boolean FiscalizationRequired;

}
