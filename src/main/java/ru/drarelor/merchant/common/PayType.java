/*
 * Enumerates the three payment methods: card only, cash only, or both card and cash.
 */
package ru.drarelor.merchant.common;

public enum PayType {
    onlyCard,
    onlyCash,
    cardAndCash
}
