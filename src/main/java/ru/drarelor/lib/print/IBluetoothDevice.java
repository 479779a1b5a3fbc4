/*
 * Contract for a Bluetooth device manager that connects by address and name and can be destroyed.
 */
package ru.drarelor.lib.print;

import java.io.IOException;

public interface IBluetoothDevice {
    void tryConnect(String address, String name) throws IOException;
    void destroy();
}
