/*
 * Response to an API 3 refund detail request, whose Model is a ReturnDetailApi3 with amounts held
 * as ints; toString renders the whole object as indented JSON.
 */
package ru.drarelor.merchant.business.domain.statistic;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefundDetailResponseApi3 extends ResponseBase {

    @JsonProperty("Model")
    public ReturnDetailApi3 refundModel;

    @Override
    public String toString() {
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        // Returned unchanged if serialisation throws, so toString never propagates the
        // IOException.
        String json = "RefundDetailResponseApi3 == null 0_O";
        try {
            json = ow.writeValueAsString(this);
        } catch (IOException ex) {
        }
        return json;
    }
}
