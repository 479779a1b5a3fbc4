/*
 * One invoice line (name, article, quantity, unit cost) read from JSON and passed between
 * components as a Parcelable. The base class parcels the fields by reflection in name order:
 * articulus, name, oneUnitCost, quantity.
 */
package ru.drarelor.merchant.business.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Invoice extends ParcelableObject {

    @JsonProperty("Name")
    public String name;

    @JsonProperty("Articulus")
    public String articulus;

    @JsonProperty("Quantity")
    public Double quantity;

    @JsonProperty("OneUnitCost")
    public Double oneUnitCost;

    public Invoice() {
    }

    /**
     * Used by CREATOR; the base constructor fills every field from the parcel.
     */
    public Invoice(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        // Returning getClass() makes a subclass's own fields part of the parcel as well.
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Invoice createFromParcel(Parcel source) {
            return new Invoice(source);
        }

        @Override
        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };
}
