/*
 * Converts status strings to constants and back through Jackson; create compares exactly, case
 * included, and returns UNDEFINE for unknown or null text.
 */
package ru.drarelor.merchant.business.domain;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

public enum  ResultStatus {
    SUCCESS("Success"),
    FAILED("Failed"),
    ERROR("Error"),
    WARNING("Warning"),
    /**
     * Its id is lowercase, so "Timeout" from the server becomes UNDEFINE.
     */
    TIMEOUT("timeout"),
    UNDEFINE("Undefine");

    private final String id;

    private ResultStatus(String id) {
        this.id = id;
    }

    @JsonValue
    public String value() {
        return this.id;
    }

    @JsonCreator
    public static ResultStatus create(String val) {
        ResultStatus[] statuses = ResultStatus.values();
        for (ResultStatus status : statuses) {
            if (status.value().equals(val)) {
                return status;
            }
        }
        return UNDEFINE;
    }
}
