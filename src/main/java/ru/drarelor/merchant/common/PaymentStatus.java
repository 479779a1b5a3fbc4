/*
 * Declares exactly two payment status constants, AUTH and SIGN.
 */
package ru.drarelor.merchant.common;

public enum PaymentStatus {
    AUTH,
    SIGN
}
