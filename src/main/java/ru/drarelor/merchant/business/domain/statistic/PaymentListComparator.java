/*
 * Sorts payments newest first by comparing rhs to lhs; both need a non-null dateTime.
 */
package ru.drarelor.merchant.business.domain.statistic;

import java.util.Comparator;

public class PaymentListComparator implements Comparator<Payment> {

    @Override
    public int compare(Payment lhs, Payment rhs) {
        return rhs.dateTime.compareTo(lhs.dateTime);
    }
    
}
