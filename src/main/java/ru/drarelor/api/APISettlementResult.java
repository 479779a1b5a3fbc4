/*
 * Holds a settlement slip as text. Reading from a Parcel is left to the ParcelableObject
 * constructor, and CREATOR lets Android rebuild instances and size typed arrays.
 */
package ru.drarelor.api;

import android.os.Parcel;
import android.os.Parcelable;

import ru.drarelor.merchant.business.domain.ParcelableObject;

public class APISettlementResult extends ParcelableObject {

    public String Slip;

    public APISettlementResult() {
    }

    public APISettlementResult(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public APISettlementResult createFromParcel(Parcel source) {
            return new APISettlementResult(source);
        }

        @Override
        public APISettlementResult[] newArray(int size) {
            return new APISettlementResult[size];
        }
    };
}
