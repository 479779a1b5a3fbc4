/*
 * Payment result handed to a calling application, which can be passed as a Parcelable. It is built
 * either from its three fields or from a Parcel through CREATOR. The parcel constructor leaves
 * reading to ParcelableObject.
 */
package ru.drarelor.merchant.business.domain_external;

import android.os.Parcel;
import android.os.Parcelable;

import ru.drarelor.merchant.business.domain.ParcelableObject;
import ru.drarelor.merchant.business.domain.print.Receipt4Print;
import ru.drarelor.merchant.common.PaymentType;

/**
 * Результат платежа для вызывающего приложения (API 1.0)
 */
public class Payment extends ParcelableObject {

    public String paymentId;
    public PaymentType paymentType;
    public Receipt4Print receipt4Print;

    /**
     * Leaves all three fields null; they are filled later by direct assignment.
     */
    public Payment() {
    }

    public Payment(String paymentId, PaymentType paymentType, Receipt4Print receipt4Print) {
        this.paymentId = paymentId;
        this.paymentType = paymentType;
        this.receipt4Print = receipt4Print;
    }

    public Payment(Parcel source) {
        super(source);
    }

    /**
     * Returns the runtime class, so a subclass reports its own type rather than Payment.
     */
    @Override
    public Class getClassType() {
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Payment createFromParcel(Parcel source) {
            return new Payment(source);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
}
