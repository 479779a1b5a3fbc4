/*
 * Parcelable report entry pairing a type code with a count and a sum; Report uses it for both its
 * start-of-shift and its current non-nullable sums.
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
public class NonNullableSum extends ParcelableObject {

    /**
     * All three fields are boxed, so absent keys remain null instead of zero.
     */
    @JsonProperty("Type")
    public Integer type;

    @JsonProperty("Count")
    public Integer count;

    @JsonProperty("Sum")
    public Double sum;

    public NonNullableSum() {
    }

    /**
     * Fields are restored by ParcelableObject's parcel constructor.
     */
    public NonNullableSum(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    /**
     * Static CREATOR required by Android; its methods return a NonNullableSum or an array of them
     * with null slots.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public NonNullableSum createFromParcel(Parcel source) {
            return new NonNullableSum(source);
        }

        @Override
        public NonNullableSum[] newArray(int size) {
            return new NonNullableSum[size];
        }
    };
}
