/*
 * Reply carrying a payment block status code in its Model object, read through two checks that log
 * the code each time they run.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.common.logger.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PaymentBlockStatusResponse extends ResponseBase {

    @JsonProperty("Model")
    public PaymentBlockStatus blockStatus;

    /**
     * Codes 1 and 2 count as card blocked; any other code, the default -1, or a missing model
     * gives false.
     */
    public boolean isCardBlocked() {
        boolean blocked = false;
        if (blockStatus != null) {
            Logger.log("check isCardBlocked status, the status is " + blockStatus.status);

            switch (blockStatus.status) {
                case 1:
                case 2:
                    blocked = true;
                    break;
            }
        }
        return blocked;
    }

    /**
     * Only code 2 counts as totally blocked, so code 1 makes isCardBlocked true but this method
     * false.
     */
    public boolean isTotalBlocked() {
        boolean blocked = false;
        if (blockStatus != null) {
            Logger.log("check isTotalBlocked status, the status is " + blockStatus.status);
            switch (blockStatus.status) {
                case 2:
                    blocked = true;
                    break;
            }
        }
        return blocked;
    }

}
