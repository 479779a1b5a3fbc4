/*
 * Holds a card-track authorization request with insurance policy details and flattens it into a
 * key-value map through getMap. The track, amount, description, coordinates and reader type go to
 * AuthRequest, with null in the tax-rate slot, while the reader id and key version stay as final
 * fields here. getMap starts from the base map and then adds or replaces entries, including
 * ReaderType, which the EMV insurance request does not write.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.util.Date;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.DoubleSerializer;

public class InsuranceAuthRequest extends AuthRequest
{
    /**
     * Both are set once in the constructor; the key version goes out under the AesKeyVersion key
     * in getMap.
     */
    private final String reader;
    private final String aesMsKeyVersion;

    public String insuredName;
    public String insuranceProduct;
    public String contractNumber;
    public Date policyDate;
    public Date policyExpirationDate;
    public double insurancePremium;
    public Integer installmentFrequency;
    public byte[] insuranceQrCode;
    public byte[] insuredPassportScan;
    public Integer valueAddedTaxRate;


    public InsuranceAuthRequest(
            String id,
            String hash,

            String track,
            String reader,
            String aesMsKeyVersion,

            Double amount,
            String desc,
            Double lat,
            Double lng,
            int readerType,

            String insuredName,
            String insuranceProduct,
            String contractNumber,
            Date policyDate,
            Date policyExpirationDate,
            double insurancePremium,
            Integer installmentFrequency,
            byte[] insuranceQrCode,
            byte[] insuredPassportScan,

            Integer valueAddedTaxRate)
    {

        // The tax rate is not handed to the base class; getMap writes it from this class's field.
        super(
                id,
                hash,
                track,
                amount,
                desc, lat, lng,
                readerType,
                null
        );

        this.reader = reader;
        this.aesMsKeyVersion = aesMsKeyVersion;


        this.insuredName = insuredName;
        this.insuranceProduct = insuranceProduct;
        this.contractNumber = contractNumber;
        this.policyDate = policyDate;
        this.policyExpirationDate = policyExpirationDate;
        this.insurancePremium = insurancePremium;
        this.installmentFrequency = installmentFrequency;
        this.insuranceQrCode = insuranceQrCode;
        this.insuredPassportScan = insuredPassportScan;

        this.valueAddedTaxRate = valueAddedTaxRate;
    }



    /**
     * JsonIgnore stops Jackson from exposing getMap as a map property when serializing.
     */
    @Override
    @JsonIgnore
    public HashMap<String, Object> getMap() {
        HashMap<String, Object> m = super.getMap();
        m.put("Track", track);
        m.put("Reader", reader);
        m.put("AesKeyVersion", aesMsKeyVersion);
        m.put("Amount", DecimalSerializer.serialize(amount));
        // Description takes insuranceProduct, not the desc argument, overwriting any base entry
        // with that key.
        m.put("Description", insuranceProduct);
        m.put("Lat", DoubleSerializer.serialize(lat));
        m.put("Lng", DoubleSerializer.serialize(lng));

        m.put("InsuredName", insuredName);
        m.put("InsuranceProduct", insuranceProduct);
        m.put("ContractNumber", contractNumber);
        m.put("PolicyDate", DateSerializer.serialize(policyDate));
        m.put("PolicyExpirationDate", DateSerializer.serialize(policyExpirationDate));
        m.put("InsurancePremium", DoubleSerializer.serialize(insurancePremium));
        // InstallmentFrequency is omitted when null; the QR code and passport scan keys are
        // written even when their arrays are null.
        if(installmentFrequency != null) {
            m.put("InstallmentFrequency", installmentFrequency);
        }

        m.put("InsuranceQrCode", insuranceQrCode);
        m.put("InsuredPassportScan", insuredPassportScan);

        m.put("ReaderType", readerType);

        // Any non-null tax rate is sent, including 0, unlike the EMV insurance request, which
        // drops rates that are not positive.
        if(valueAddedTaxRate != null)
            m.put("ValueAddedTaxRate", valueAddedTaxRate);

        return m;
    }

}
