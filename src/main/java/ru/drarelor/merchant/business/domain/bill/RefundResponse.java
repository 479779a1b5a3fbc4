/*
 * Response to a refund request: the JSON "Model" object maps to a Refund, and the other public
 * fields bind by their own names. Unknown JSON properties are ignored.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RefundResponse extends ResponseBase {

    /** Модель возврата. */
    @JsonProperty("Model")
    public Refund refundModel;

    /** Сумма возврата. */
    public double refundAmount;

    /** Назначение возврата. */
    public String refundDesc;

    /** Идентификатор Offline возврата. */
    public String offlineNumber;

    /**
     * Дата и время устройства при возврате.
     */
    public Date deviceDateTime;
}
