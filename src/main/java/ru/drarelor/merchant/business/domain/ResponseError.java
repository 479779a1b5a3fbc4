/*
 * Captures a server error object via Jackson's any-setter: each property's key goes to desc and
 * its value, parsed as an integer, to code.
 */
package ru.drarelor.merchant.business.domain;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonAnySetter;

import ru.drarelor.merchant.common.logger.Logger;

public class ResponseError {

    public String desc;
    public Integer code = -1;

    @JsonAnySetter
    public void set(String newKey, JsonNode newValue) {
        Logger.log("ResponseError setter "+newKey+" with value  "+newValue.asText());
        desc = newKey;
        // Non-numeric text fails and resets code to -1; with several properties the last one wins.
        try {
            code = Integer.valueOf(newValue.asText());
        }
        catch (Exception e){
            code = -1;
        }
    }

    @Override
    public String toString() {
        return "ResponseError{" +
                desc + ":" + code +
                '}';
    }
}
