/*
 * Common request fields: app version, numeric device id and device hash. They are written to JSON
 * with nulls left out, and are also exposed as a parameter map and as a query-like string.
 */
package ru.drarelor.merchant.business.domain;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestBase {

    /** Версия приложения, обновляется из {@link ru.drarelor.merchant.business.Network} */
    public static String APP_VERSION = "1";

    /**
     * Copied from the static APP_VERSION at construction, so a later change to it reaches only
     * requests created afterwards.
     */
    public String appVersion = APP_VERSION;
    public Integer device;
    public String deviceHash;

    public RequestBase() {
    }

    public RequestBase(String device, String deviceHash) {
        // Integer.valueOf throws NumberFormatException when device is not a decimal number.
        this.device = device != null ? Integer.valueOf(device) : null;
        this.deviceHash = deviceHash;
    }

    @JsonIgnore
    public HashMap<String, Object> getMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The map keys differ from the JSON field names: AppVersion, Device and Hash.
        map.put("AppVersion", appVersion);
        if (device != null) {
            map.put("Device", device);
        }
        if (deviceHash != null) {
            map.put("Hash", deviceHash);
        }
        return map;
    }

    @Override
    public String toString() {
        return "appVersion=" + appVersion +
                (device != null ? "&device=" + device : "") +
                (deviceHash != null ? "&hash=" + deviceHash : "");
    }
}
