/*
 * Callbacks for device progress, for errors with a numeric code, and for success messages.
 */
package ru.drarelor.lib.print;

public interface IBluetoothDeviceListener {
    void inProgress(String message);
    void error(int code, String message);
    void success(String message);
}
