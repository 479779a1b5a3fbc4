/*
 * One receipt line with a name, a quantity and a price. Quantity is a double, so it may be
 * fractional.
 */
package ru.drarelor.lib.print;

public class ReceiptItems {
    public final String name;
    public final double quantity;
    public final double price;

    public ReceiptItems(String name, double quantity, double price) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
    }
}
