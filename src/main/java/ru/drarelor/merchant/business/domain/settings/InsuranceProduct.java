/*
 * Holds one insurance product read from JSON and passed between Android components as a
 * Parcelable; null fields are left out when it is written back to JSON, and unknown JSON keys are
 * ignored.
 */
package ru.drarelor.merchant.business.domain.settings;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsuranceProduct extends ParcelableObject {

    @JsonProperty("InsuranceName")
    public String insuranceName;

    @JsonProperty("ContractTime")
    public Integer contractTime;

    @JsonProperty("Frequency")
    public Integer frequency;

    public InsuranceProduct(String initInsuranceName) {
        insuranceName = initInsuranceName;
    }

     public InsuranceProduct() {
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    /**
     * Android uses this static CREATOR to rebuild instances, and each one goes through the Parcel
     * constructor below.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public InsuranceProduct createFromParcel(Parcel in) {
            return new InsuranceProduct(in);
        }

        public InsuranceProduct[] newArray(int size) {
            return new InsuranceProduct[size];
        }
    };

    /**
     * Restoring fields from the parcel is left entirely to ParcelableObject's Parcel constructor.
     */
    public InsuranceProduct(Parcel in) {
        super(in);
    }

}
