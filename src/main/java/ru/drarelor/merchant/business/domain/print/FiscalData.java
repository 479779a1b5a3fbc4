/*
 * Plain holder for one stored receipt's fiscal data: payment ids, fiscalization type, receipt
 * numbers, deposit, print text and items.
 */
package ru.drarelor.merchant.business.domain.print;

import java.util.ArrayList;

import ru.drarelor.merchant.business.domain.FiscalizationType;

/**
 * Неотправленные фискальные данные чека (строка таблицы fiscalData)
 */
public class FiscalData {

    public int id;
    public int paymentId;
    public long emergencyPaymentId;
    public String ptk;
    public FiscalizationType type;
    public int receiptNum;
    public int receiptDocNum;
    public double deposit;
    public String printText;
    public ArrayList<ReceiptItem> items;

    @Override
    public String toString() {
        // Log form of the row. printText is left out, and items print through ReceiptItem's own
        // toString.
        return "{id=" + id +
                ",paymentId=" + paymentId +
                ",emergencyPaymentId=" + emergencyPaymentId +
                ",ptk=" + ptk +
                ",type=" + type +
                ",receiptNum=" + receiptNum +
                ",receiptDocNum=" + receiptDocNum +
                ",deposit=" + deposit +
                ",items=" + items +
                "}";
    }
}
