/*
 * Parcelable result of a payment cancellation, holding the Payment, CardNumber and Slip public
 * fields. CREATOR rebuilds it through the Parcel constructor, which hands the reading to
 * ParcelableObject. getClassType reports the runtime class.
 */
package ru.drarelor.api;

import android.os.Parcel;
import android.os.Parcelable;

import ru.drarelor.merchant.business.domain.ParcelableObject;

public class APICancelPaymentResult extends ParcelableObject {

    public Integer Payment;
    public String CardNumber;
    public String Slip;

    public APICancelPaymentResult() {
    }

    public APICancelPaymentResult(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    /**
     * Android looks up this static field by name to rebuild the object from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public APICancelPaymentResult createFromParcel(Parcel source) {
            return new APICancelPaymentResult(source);
        }

        @Override
        public APICancelPaymentResult[] newArray(int size) {
            return new APICancelPaymentResult[size];
        }
    };
}
