/*
 * Parcelable section summary holding a string section code and one Operation, the single-object
 * counterpart of Section.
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
public class ReportSection extends ParcelableObject {

    /**
     * String here but Integer in Section under the same JSON key, so values from the two types
     * cannot be compared without conversion.
     */
    @JsonProperty("SectionCode")
    public String sectionCode;

    @JsonProperty("Operations")
    public Operation operations;

    public ReportSection() {
    }

    /**
     * Parcel reading is inherited from ParcelableObject.
     */
    public ReportSection(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    /**
     * CREATOR is the field Android uses to rebuild ReportSection instances and arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ReportSection createFromParcel(Parcel source) {
            return new ReportSection(source);
        }

        @Override
        public ReportSection[] newArray(int size) {
            return new ReportSection[size];
        }
    };
}
