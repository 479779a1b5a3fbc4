/*
 * Holds an authorization request that carries EMV data, a reader id, AES and RSA key versions and
 * insurance policy details, and flattens it into a key-value map through getMap. The constructor
 * hands the shared payment fields to AuthRequest with null in the track and tax-rate slots, so the
 * tax rate lives only in this class's field. getMap starts from the base map and then adds or
 * replaces entries, so keys written here win over same-named base keys.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.util.Date;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.DoubleSerializer;

public class InsuranceAuthEmvRequest extends AuthRequest {

    private String emvData;
    private String reader;
    private String aesKeyVersion;
    private String rsaKeyVersion;

    /**
     * The insurance policy fields are public and mutable, so they can be changed after
     * construction, and getMap reads whatever they hold at call time.
     */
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


    public InsuranceAuthEmvRequest(
            String id,
            String hash,

            String emvData,
            String reader,
            String aesKeyVersion,
            String rsaKeyVersion,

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

            Integer valueAddedTaxRate
    ) {
        // Null goes in the track slot and in the tax-rate slot; getMap writes the tax rate from
        // this class's own field instead.
        super(
                id,
                hash,
                null,
                amount,
                desc, lat, lng,
                readerType,
                null
        );
        this.emvData = emvData;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;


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
     * JsonIgnore keeps Jackson from treating getMap as a bean property named map when this object
     * is serialized.
     */
    @Override
    @JsonIgnore
    public HashMap<String, Object> getMap() {
        HashMap<String, Object> m = super.getMap();
        m.put("EmvData", emvData);
        m.put("Reader", reader);
        m.put("AesKeyVersion", aesKeyVersion);
        m.put("RsaKeyVersion", rsaKeyVersion);
        m.put("Amount", DecimalSerializer.serialize(amount));
        // Description is filled from insuranceProduct, not from the desc argument given to the
        // constructor, and replaces any base entry under that key.
        m.put("Description", insuranceProduct);
        m.put("Lat", DoubleSerializer.serialize(lat));
        m.put("Lng", DoubleSerializer.serialize(lng));

        m.put("InsuredName", insuredName);
        m.put("InsuranceProduct", insuranceProduct);
        m.put("ContractNumber", contractNumber);
        m.put("PolicyDate", DateSerializer.serialize(policyDate));
        m.put("PolicyExpirationDate", DateSerializer.serialize(policyExpirationDate));
        m.put("InsurancePremium", DoubleSerializer.serialize(insurancePremium));
        // InstallmentFrequency is left out entirely when null rather than sent with a null value;
        // the two byte-array keys below are always present, even when their arrays are null.
        if(installmentFrequency != null) {
            m.put("InstallmentFrequency", installmentFrequency);
        }
        m.put("InsuranceQrCode", insuranceQrCode);
        m.put("InsuredPassportScan", insuredPassportScan);

        // The tax rate is sent only when set and positive: 20 is sent, while 0 or null leaves the
        // key out.
        if(valueAddedTaxRate != null && valueAddedTaxRate > 0) {
            m.put("ValueAddedTaxRate", valueAddedTaxRate);
        }
        return m;
    }

}
