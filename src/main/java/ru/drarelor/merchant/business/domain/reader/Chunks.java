/*
 * JSON holder for the list of strings received under the Chunks key; null fields are left out on
 * output and unknown keys are ignored on input.
 */
package ru.drarelor.merchant.business.domain.reader;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Chunks {

    @JsonProperty("Chunks")
    public ArrayList<String> chunks;
}
