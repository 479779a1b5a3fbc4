/*
 * Request that sends a payment's authorization code, and optionally a signature image and a hash.
 * It offers two forms: a JSON-like string with the short keys P, A and H, and a map with long key
 * names that extends the base map. Every argument constructor passes a null device hash to the
 * base class.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.RequestBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SignRequest extends RequestBase {

    /** Id платежа */
    @JsonProperty("P")
    public String Payment;

    /** Код авторизации */
    @JsonProperty("A")
    public String AuthCode;

    /**
     * No JsonProperty is set here, so Jackson uses the field name "Sign", unlike the short names
     * used for the other fields.
     */
    public byte[] Sign;
    @JsonProperty("H")
    public String hash;

    public SignRequest(String payment, String device, String authCode, byte[] sign) {
        super(device, null);
        this.Payment = payment;
        this.AuthCode = authCode;
        this.Sign = sign;
    }

    public SignRequest(String paymentId, String deviceId, String authCode) {
        super(deviceId, null);
        this.Payment = paymentId;
        this.AuthCode = authCode;
    }

    public SignRequest(String paymentId, String deviceId, String authCode, byte[] encodedSignature, String hash) {
        super(deviceId, null);
        this.Payment = paymentId;
        this.AuthCode = authCode;
        this.Sign = encodedSignature;
        this.hash = hash;
    }

    /**
     * Leaves every field null.
     */
    public SignRequest() {

    }

    @Override
    @JsonIgnore
    public HashMap<String, Object> getMap() {
        // Payment and Sign are always put, even when null, while AuthCode and Hash are put only
        // when non-null; the keys here are the long names, not P/A/H.
        HashMap<String, Object> map = super.getMap();
        map.put("Payment", Payment);
        if (AuthCode != null) {
            map.put("AuthCode", AuthCode);
        }
        map.put("Sign", Sign);
        if (hash != null) {
            map.put("Hash", hash);
        }
        return map;
    }

    @Override
    public String toString() {
        // Text is concatenated without escaping, and the Sign bytes are never included. For
        // example, Payment "7" with a null AuthCode and hash gives {"P":"7","A":"null"}.
        return "{" +
        		"\"P\":\"" + Payment + "\"" +
        		",\"A\":\"" + AuthCode + "\"" +
        		(hash != null ? ",\"H\":\"" + hash + "\"" : "") +
                '}';
    }
}
