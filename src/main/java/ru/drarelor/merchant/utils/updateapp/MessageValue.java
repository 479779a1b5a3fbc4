/*
 * String tags that CheckUpdate passes through Msg.get and that UpdateHandler looks up as Bundle
 * keys to tell one check outcome from another.
 */
package ru.drarelor.merchant.utils.updateapp;

public class MessageValue {
    public static final String ok = "ok";
    public static final String no = "no";
    public static final String error = "error";
    public static final String file_not_found = "file_not_found";
}
