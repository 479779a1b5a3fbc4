/*
 * Response wrapper whose JSON Model object is the receipt to print; it hands that object out as
 * its ParcelableObject and reports itself empty when it holds nothing usable.
 */
package ru.drarelor.merchant.business.domain.print;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TerminalReceipt4PrintResponse extends PrintResponse {

    @JsonProperty("Model")
    public TerminalReceipt4Print terminalReceipt4Print;

    @Override
    public ParcelableObject getParcelableObject() {
        return terminalReceipt4Print;
    }

    @Override
    public boolean isEmpty() {
        // Empty both when Model was absent and when it arrived without an id.
        return terminalReceipt4Print == null || terminalReceipt4Print.id == null;
    }
}
