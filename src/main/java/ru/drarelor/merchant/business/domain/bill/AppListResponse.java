/*
 * Reply holding a list of AppCard entries bound from the JSON "Model" array, plus a command
 * string.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AppListResponse extends ResponseBase {
    @JsonProperty("Model")
    public ArrayList<AppCard> appCard;
    /**
     * With no annotation, this field binds to a JSON key named exactly command, unlike the
     * capitalised Model key above.
     */
    public String command;

    @Override
    public String toString() {
        return "AppListResponse{" +
                "appCard=" + appCard +
                ", command='" + command + '\'' +
                '}';
    }
}
