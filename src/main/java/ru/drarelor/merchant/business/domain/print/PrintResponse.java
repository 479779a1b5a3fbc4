/*
 * Base for responses that hold a printable receipt. Subclasses expose the receipt as a
 * ParcelableObject and report when it is absent.
 */
package ru.drarelor.merchant.business.domain.print;

import org.codehaus.jackson.annotate.JsonIgnore;

import ru.drarelor.merchant.business.domain.ParcelableObject;
import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * Ответ с чеком для печати
 */
public abstract class PrintResponse extends ResponseBase {

    @JsonIgnore
    public abstract ParcelableObject getParcelableObject();

    @JsonIgnore
    public abstract boolean isEmpty();
}
