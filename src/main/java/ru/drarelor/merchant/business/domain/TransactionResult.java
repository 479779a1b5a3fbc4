/*
 * Transaction outcome that Jackson serializes as its numeric id: 0 for APPROVED, 1 for DECLINED.
 */
package ru.drarelor.merchant.business.domain;

import org.codehaus.jackson.annotate.JsonValue;

public enum TransactionResult {
    APPROVED(0),
    DECLINED(1);

    private final int id;

    private TransactionResult(int id) {
        this.id = id;
    }

    @JsonValue
    public int value() {
        return this.id;
    }
}
