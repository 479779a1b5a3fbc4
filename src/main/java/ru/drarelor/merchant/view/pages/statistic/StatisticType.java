/*
 * Statistic categories, named in lowercase, which fromString depends on.
 */
package ru.drarelor.merchant.view.pages.statistic;

public enum StatisticType {
    approved,
    voided,
    declined,
    installment,
    cash,
    cashrefunds,
    refunds,
    chargeback
}
