/*
 * Appends &key=value pairs to RequestBase's string, which receives the device id and hash. It adds
 * the payment id, EMV data, reader, key versions, reader type and a transaction result.
 */
package ru.drarelor.merchant.business.domain.bill;

import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.business.domain.TransactionResult;

public class ConfirmAuthEMVRequest extends RequestBase {

    private String paymentId;
    private String emvData;
    private String reader;
    private String aesKeyVersion;
    private String rsaKeyVersion;
    private Integer readerType;
    private TransactionResult transactionResult;

    public ConfirmAuthEMVRequest(String device, String deviceHash, String paymentId, String emvData, String reader,
                                 String aesKeyVersion, String rsaKeyVersion, Integer readerType, TransactionResult transactionResult) {
        super(device, deviceHash);
        this.paymentId = paymentId;
        this.emvData = emvData;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;
        this.readerType = readerType;
        this.transactionResult = transactionResult;
    }

    @Override
    public String toString() {
        // reader and payment are appended without a null check, so a null shows as the text null.
        // paymentId goes out under the key payment, and the transaction result goes out as its
        // value(); the other fields are added only when non-null.
        return super.toString() +
                (emvData != null ? "&emvData=" + emvData : "") +
                "&reader=" + reader +
                "&payment=" + paymentId +
                (aesKeyVersion != null ? "&aesKeyVersion=" + aesKeyVersion : "") +
                (rsaKeyVersion != null ? "&rsaKeyVersion=" + rsaKeyVersion : "") +
                (readerType != null ? "&readerType=" + readerType : "") +
                (transactionResult != null ? "&transactionResult=" + transactionResult.value() : "");
    }
}
