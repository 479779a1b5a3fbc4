/*
 * Parcelable error result holding a numeric code and a text. APIResult.getAER fills it through the
 * two-argument constructor, and CREATOR rebuilds it through the Parcel constructor that
 * ParcelableObject handles.
 */
package ru.drarelor.api;

import android.os.Parcel;
import android.os.Parcelable;

import ru.drarelor.merchant.business.domain.ParcelableObject;

public class APIErrorResult extends ParcelableObject {

    public int ErrorCode;
    public String ErrorText;

    /**
     * The no-argument form leaves ErrorCode at 0 and ErrorText null.
     */
    public APIErrorResult() {
    }

    public APIErrorResult(int code, String text) {
        this.ErrorCode = code;
        this.ErrorText = text;
    }

    public APIErrorResult(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public APIErrorResult createFromParcel(Parcel source) {
            return new APIErrorResult(source);
        }

        @Override
        public APIErrorResult[] newArray(int size) {
            return new APIErrorResult[size];
        }
    };
}
