/*
 * Parcelable payment result with a payment number, authorization code, card number and a
 * PaymentDetailApi3 detail object. CREATOR rebuilds it through the Parcel constructor that
 * ParcelableObject handles.
 */
package ru.drarelor.api;

import android.os.Parcel;
import android.os.Parcelable;

import ru.drarelor.merchant.business.domain.ParcelableObject;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailApi3;

public class APIPaymentResult extends ParcelableObject {

    public Integer Payment;
    public String AuthorizationCode;
    public String CardNumber;
    public PaymentDetailApi3 PaymentInfo;

    public APIPaymentResult() {
    }

    public APIPaymentResult(Parcel source) {
        super(source);
    }

    /**
     * Returns the runtime class, so a subclass reports itself rather than APIPaymentResult.
     */
    @Override
    public Class getClassType() {
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public APIPaymentResult createFromParcel(Parcel source) {
            return new APIPaymentResult(source);
        }

        @Override
        public APIPaymentResult[] newArray(int size) {
            return new APIPaymentResult[size];
        }
    };
}
