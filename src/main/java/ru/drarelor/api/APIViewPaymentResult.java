/*
 * Holds the result of viewing one payment: an integer Payment value and its PaymentDetailApi3
 * details. Reading from a Parcel is left to the ParcelableObject constructor, and CREATOR lets
 * Android rebuild instances and build typed arrays.
 */
package ru.drarelor.api;

import android.os.Parcel;
import android.os.Parcelable;

import ru.drarelor.merchant.business.domain.ParcelableObject;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailApi3;

public class APIViewPaymentResult extends ParcelableObject {

    public Integer Payment;
    public PaymentDetailApi3 PaymentInfo;

    public APIViewPaymentResult() {
    }

    public APIViewPaymentResult(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        // Returns the runtime class, not a fixed literal.
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public APIViewPaymentResult createFromParcel(Parcel source) {
            return new APIViewPaymentResult(source);
        }

        @Override
        public APIViewPaymentResult[] newArray(int size) {
            return new APIViewPaymentResult[size];
        }
    };
}
