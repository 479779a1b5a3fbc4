/*
 * Exposes two static, reassignable string values, "ur" and "fiz".
 */
package ru.drarelor.merchant.view;

public class TypeFace {

    public static String ur = "ur";

    public static String fiz = "fiz";

}
