/*
 * Maps one payment entry from the server's JSON and turns its description into an order object on
 * demand. getOrder and getOrderShop each parse the description as JSON on first use and cache the
 * result in a private field. Both may rewrite description first, so they share that state.
 */
package ru.drarelor.merchant.business.domain.statistic;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.connector.JsonMapper;
import ru.drarelor.merchant.business.domain.DateDeserializer;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.business.domain.order.Order;
import ru.drarelor.merchant.business.domain.order.OrderShop;
import ru.drarelor.merchant.common.logger.Logger;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Payment {

    @JsonProperty("DateTimeU")
    @JsonDeserialize(using = DateDeserializer.class)
    public Date dateTime;

    @JsonProperty("Id")
    public Integer id;

    @JsonProperty("MaskedCardNumber")
    public String maskedCardNumber;

    @JsonProperty("CardType")
    public CardType cardType;

    @JsonProperty("Alert")
    public boolean alert;

    @JsonProperty("PaymentStatus")
    public int paymentStatus;

    @JsonProperty("Amount")
    public double amount;

    @JsonProperty("Actions")
    public Actions actions;

    @JsonProperty("Description")
    public String description;

    @JsonProperty("TransactionType")
    public Integer transactionType;

    public boolean isEmergency;

    private Order order;

    private OrderShop orderShop;

    /**
     * Returns the cached order when there is one; otherwise parses description. A parse failure is
     * only logged and leaves order null, so the next call tries again; a null description gives
     * null.
     */
    public Order getOrder() {
        if (this.order != null) {
            return this.order;
        }

        if (description != null) {
            if (description.startsWith("TEST ")) {
                // drops the "TEST" marker from the stored description, the space before the JSON stays
                description = description.substring(4, description.length());
            }
            try {
                this.order = JsonMapper.getInstance().mapper.readValue(description, Order.class);
            } catch (IOException ex) {
                Logger.log(ex.getMessage());
            }
        }
        return this.order;
    }

    /**
     * Same on-demand parse as getOrder but into OrderShop, with its own cache. For "TEST {...}",
     * whichever getter runs first cuts description to " {...}", which no longer starts with "TEST
     * ", so the other getter parses that text unchanged.
     */
    public OrderShop getOrderShop() {

        if (this.orderShop != null) {
            return this.orderShop;
        }

        if (description != null) {
            if (description.startsWith("TEST ")) {
                description = description.substring(4, description.length());
            }
            try {
                this.orderShop = JsonMapper.getInstance().mapper.readValue(description, OrderShop.class);
            } catch (IOException ex) {
                Logger.log(ex.getMessage());
            }
        }
        return this.orderShop;
    }

}
