/*
 * Parcelable revenue figure: a sum and a negative flag, both read from JSON.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Revenue extends ParcelableObject {

    /**
     * Both fields are boxed, so either can be null when its key is absent; check before unboxing.
     */
    @JsonProperty("Sum")
    public Double sum;

    @JsonProperty("IsNegative")
    public Boolean isNegative;

    public Revenue() {
    }

    /**
     * Restored by ParcelableObject's parcel constructor.
     */
    public Revenue(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    /**
     * Android's CREATOR hook; newArray returns arrays of the requested size with null slots.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Revenue createFromParcel(Parcel source) {
            return new Revenue(source);
        }

        @Override
        public Revenue[] newArray(int size) {
            return new Revenue[size];
        }
    };
}
