/*
 * Parcelable report entry for one money placement type, with its operation count, total count and
 * sum, read from JSON and parcelled as a ParcelableObject.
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
public class MoneyPlacement extends ParcelableObject {

    /**
     * Boxed types let a missing key stay null, and NON_NULL then leaves that field out when the
     * object is written back to JSON.
     */
    @JsonProperty("Type")
    public Integer type;

    @JsonProperty("OperationsCount")
    public Integer operationsCount;

    @JsonProperty("OperationsTotalCount")
    public Integer operationsTotalCount;

    @JsonProperty("OperationsSum")
    public Double operationsSum;

    public MoneyPlacement() {
    }

    /**
     * Parcel restoration is delegated wholly to ParcelableObject.
     */
    public MoneyPlacement(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    /**
     * Looked up by Android under the name CREATOR; newArray gives an array of the requested size
     * filled with nulls.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public MoneyPlacement createFromParcel(Parcel source) {
            return new MoneyPlacement(source);
        }

        @Override
        public MoneyPlacement[] newArray(int size) {
            return new MoneyPlacement[size];
        }
    };
}
