/*
 * Common part of server responses: Status and Error are read from JSON, and an APIResult is kept
 * only in memory. Result stores that result and derives the status from it.
 */
package ru.drarelor.merchant.business.domain;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.api.APIResult;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ResponseBase {

    @JsonProperty("Status")
    public ResultStatus status;

    @JsonProperty("Error")
    public ResponseError error;

    @JsonIgnore
    public APIResult result;

    public ResponseBase Result(APIResult r) {
        result = r != null ? r.copy() : null;
        // Only the four listed success codes give SUCCESS; any other code, and a null result, give
        // ERROR.
        if (r != null && (r.code == APIResult.success.code
                || r.code == APIResult.success_activation.code
                || r.code == APIResult.success_put_to_queue.code
                || r.code == APIResult.success_config_reader.code)) {
            status = ResultStatus.SUCCESS;
        } else {
            status = ResultStatus.ERROR;
        }
        return this;
    }

    @Override
    public String toString() {
        // getSimpleName names the runtime subclass, so an order response prints as
        // OrderResponse{status=...}.
        return getClass().getSimpleName() + "{" +
                "status=" + status +
                ", result=" + result +
                ", error=" + error +
                '}';
    }
}
