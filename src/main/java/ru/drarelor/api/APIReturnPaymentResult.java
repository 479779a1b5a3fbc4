/*
 * Parcelable refund result with an Id and a ReturnDetailApi3 detail. CREATOR rebuilds it through
 * the Parcel constructor that ParcelableObject handles.
 */
package ru.drarelor.api;

import android.os.Parcel;
import android.os.Parcelable;

import ru.drarelor.merchant.business.domain.ParcelableObject;
import ru.drarelor.merchant.business.domain.statistic.ReturnDetailApi3;

public class APIReturnPaymentResult extends ParcelableObject {

    public Integer Id;
    public ReturnDetailApi3 PaymentInfo;

    public APIReturnPaymentResult() {
    }

    public APIReturnPaymentResult(Parcel source) {
        super(source);
    }

    /**
     * Returns the runtime class of the object rather than a fixed class literal.
     */
    @Override
    public Class getClassType() {
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public APIReturnPaymentResult createFromParcel(Parcel source) {
            return new APIReturnPaymentResult(source);
        }

        @Override
        public APIReturnPaymentResult[] newArray(int size) {
            return new APIReturnPaymentResult[size];
        }
    };
}
