/*
 * Parcelable section entry holding an integer section code and a list of Operation entries,
 * collected in Report's Sections list.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Section extends ParcelableObject {

    /**
     * Integer here, whereas ReportSection keeps the same JSON key as a String.
     */
    @JsonProperty("SectionCode")
    public Integer sectionCode;

    /**
     * Null when the key is absent, not an empty list.
     */
    @JsonProperty("Operations")
    public ArrayList<Operation> operations;

    public Section() {
    }

    /**
     * Parcel restoration is left to ParcelableObject.
     */
    public Section(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    /**
     * Android rebuilds Section instances and arrays through this field.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
