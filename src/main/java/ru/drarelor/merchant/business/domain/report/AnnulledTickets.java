/*
 * Parcelable report block for annulled receipts: two counts and one Operation summary read from
 * JSON, passed between Android components as a ParcelableObject.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

// Аннулированные чеки
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnulledTickets extends ParcelableObject {

    /**
     * Primitive ints read as 0 when their keys are missing and, being non-nullable, are always
     * written on serialization.
     */
    @JsonProperty("Count")
    public int count;

    @JsonProperty("TotalCount")
    public int totalCount;

    @JsonProperty("AnnulledOperations")
    public Operation annulledOperations;

    public AnnulledTickets() {
    }

    /**
     * All reading from the parcel is left to ParcelableObject's constructor; this class reads
     * nothing itself.
     */
    public AnnulledTickets(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    /**
     * Android finds this static field by name to rebuild instances; newArray returns an array of
     * the requested size with null slots.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public AnnulledTickets createFromParcel(Parcel source) {
            return new AnnulledTickets(source);
        }

        @Override
        public AnnulledTickets[] newArray(int size) {
            return new AnnulledTickets[size];
        }
    };
}
