/*
 * Callback that hands a connected Socket to its implementer through onConnect.
 */
package ru.dallavio.lib.network;

import java.net.Socket;

public interface PrinterServerListener {
    void onConnect(Socket socket);
}
