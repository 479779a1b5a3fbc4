/*
 * Payment kinds with fixed numeric ids; valueOf(int) maps an id back to its constant and returns
 * null for an unknown id, e.g. 4.
 */
package ru.drarelor.merchant.common;

public enum PaymentType {
    card(1),
    cash(2),
    periodicWriteOf(3);

    private final int id;

    PaymentType(int id) {
        this.id = id;
    }

    public static PaymentType valueOf(int id) {
        for (PaymentType type : values()) {
            if (type.id == id)
                return type;
        }
        return null;
    }
}
