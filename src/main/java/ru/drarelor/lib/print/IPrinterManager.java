/*
 * Printer operations added to the Bluetooth device contract: printing several kinds of receipt,
 * closing a session, printing an X report and reading the last receipt's details.
 */
package ru.drarelor.lib.print;

import ru.drarelor.merchant.business.domain.print.Receipt4Print;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4Print;

/**
 * Фискальный принтер: всё асинхронно, результат приходит в IBluetoothDeviceListener из конструктора
 */
public interface IPrinterManager extends IBluetoothDevice {
    void printCompleteRecepit(ReceiptType type, Receipt4Print receipt);
    void print(TerminalReceipt4Print receipt);
    void printRefund(Receipt receipt);
    void printBuy(Receipt receipt);
    void closeSession();
    void printXReport();
    ReceiptInfo getReceiptInfo();
}
