/*
 * Parcelable result carrying a TableParameters string. CREATOR rebuilds it through the Parcel
 * constructor that ParcelableObject handles, and getClassType returns the runtime class.
 */
package ru.drarelor.api;

import android.os.Parcel;
import android.os.Parcelable;

import ru.drarelor.merchant.business.domain.ParcelableObject;

public class APIGetParametersResult extends ParcelableObject {

    public String TableParameters;

    public APIGetParametersResult() {
    }

    public APIGetParametersResult(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    /**
     * Android looks up this static field by name when unparcelling.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public APIGetParametersResult createFromParcel(Parcel source) {
            return new APIGetParametersResult(source);
        }

        @Override
        public APIGetParametersResult[] newArray(int size) {
            return new APIGetParametersResult[size];
        }
    };
}
