/*
 * Two shared int constants; sign evaluates to 129, which keeps receipt's 1 bit and adds the 128
 * bit.
 */
package ru.drarelor.merchant.business.domain.bill;

public class AuthTransaction {
    public static int receipt = 1;
    public static int sign = 1 + 128;
}
