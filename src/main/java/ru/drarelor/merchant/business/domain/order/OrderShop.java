/*
 * Shop order read from JSON: number, total and invoice lines. Amount is a primitive double, so it
 * reads as 0.0 when absent.
 */
package ru.drarelor.merchant.business.domain.order;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderShop {

    @JsonProperty("NumOrder")
    public String numOrder;

    @JsonProperty("Amount")
    public double amount;

    @JsonProperty("Items")
    public ArrayList<Invoice> items;
}
