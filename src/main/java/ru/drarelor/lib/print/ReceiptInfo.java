/*
 * Fiscal details of a receipt: device serial, receipt and document numbers, and fiscalization
 * type. toString gives one line such as {serial=A1,receiptNumber=3,docNumber=7,type=...}.
 */
package ru.drarelor.lib.print;

import ru.drarelor.merchant.business.domain.FiscalizationType;

/** Фискальные реквизиты последнего чека */
public class ReceiptInfo {
    public String serial;
    public int receiptNumber;
    public int docNumber;
    public FiscalizationType type;

    public ReceiptInfo(String serial, int receiptNumber, int docNumber, FiscalizationType type) {
        this.serial = serial;
        this.receiptNumber = receiptNumber;
        this.docNumber = docNumber;
        this.type = type;
    }

    @Override
    public String toString() {
        return "{serial=" + serial + ",receiptNumber=" + receiptNumber + ",docNumber=" + docNumber + ",type=" + type + "}";
    }
}
