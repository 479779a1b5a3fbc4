/*
 * Order data with JSON names such as NumOrder and Amount. serialize turns it into a JSON string
 * through the shared JsonMapper and returns null when writing fails.
 */
package ru.drarelor.merchant.business.domain.order;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.connector.JsonMapper;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {

    @JsonProperty("NumOrder")
    public String numOrder;

    @JsonProperty("Name")
    public String name;

    /**
     * Primitive, so Amount is always written, as 0.0 when unset, despite the NON_NULL rule.
     */
    @JsonProperty("Amount")
    public double amount;

    @JsonProperty("Phone")
    public String phone;

    @JsonProperty("Email")
    public String email;

    @JsonProperty("CardType")
    public String cardType;

    @JsonProperty("TableNumber")
    public String tableNumber;

    public Order() {
    }

    public Order(String numOrder, String name, Double amount, String phone, String cardType, String tableNumber) {
        this.numOrder = numOrder;
        this.name = name;
        // Unboxing throws NullPointerException if amount is null. This constructor does not set
        // email.
        this.amount = amount;
        this.phone = phone;
        this.cardType = cardType;
        this.tableNumber = tableNumber;
    }

    public String serialize() {
        try {
            return JsonMapper.getInstance().mapper.writeValueAsString(this);
        } catch (IOException e) {
        }
        return null;
    }
}
