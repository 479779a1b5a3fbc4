/*
 * Response to a cash payment upload: "Model" maps to an Auth, and the offline number and retry
 * count are plain fields.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UploadCashPaymentResponse extends ResponseBase {

    @JsonProperty("Model")
    public Auth auth;

    /** Сколько раз был осуществлён запрос на загрузку из-за ошибки. */
    public int errorSendCount;

    public String offlineNumber;
}
