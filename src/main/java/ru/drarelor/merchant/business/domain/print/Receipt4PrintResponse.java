/*
 * Print response whose Model object becomes a Receipt4Print, handed on as the parcelable; isEmpty
 * is true when Model is missing or null.
 */
package ru.drarelor.merchant.business.domain.print;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Receipt4PrintResponse extends PrintResponse {

    @JsonProperty("Model")
    public Receipt4Print receipt4Print;

    @Override
    public ParcelableObject getParcelableObject() {
        return receipt4Print;
    }

    @Override
    public boolean isEmpty() {
        // Callers can check this before using getParcelableObject, which returns null in that
        // case.
        return receipt4Print == null;
    }
}
