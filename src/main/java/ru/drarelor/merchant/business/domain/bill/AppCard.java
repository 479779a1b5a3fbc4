/*
 * One selectable entry read from the JSON keys Name and Index, shown to dialog code through IItem
 * with the index as its id and the name as its display text.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.view.components.dialogs.IItem;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AppCard implements IItem {
    @JsonProperty("Name")
    public String name;
    @JsonProperty("Index")
    public int index;

    /**
     * No-argument constructor lets Jackson create the object before it fills the public fields.
     */
    public AppCard() {}

    public AppCard(String name, int index) {
        this.name = name;
        this.index = index;
    }

    @Override
    public int getId() {
        return index;
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public String toString() {
        return "AppCard{" +
                "index=" + index +
                ", name='" + name + '\'' +
                '}';
    }
}
