/*
 * Builds the settings request for one merchant on top of RequestBase's device fields.
 */
package ru.drarelor.merchant.business.domain.settings;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.RequestBase;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingRequest extends RequestBase {

    @JsonProperty("MerchantID")
    public String merchantID;

    public SettingRequest(String initMerchantID, String initDevice, String initDeviceHash) {
        super(initDevice, initDeviceHash);
        merchantID = initMerchantID;
    }

    /**
     * Appends the merchant ID as one more "&key=value" pair after the base string; a null ID is
     * written as the literal text null.
     */
    @Override
    public String toString() {
        return super.toString() + "&merchantID=" + merchantID;
    }

}
