/*
 * Status request that adds a merchant id to the base device fields; toString appends it as one
 * more query pair.
 */
package ru.drarelor.merchant.business.domain.secure;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.RequestBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@SuppressWarnings("UnusedDeclaration")
public class OFDRegStatusRequest extends RequestBase {

	/**
	 * The annotation gives no name, so Jackson uses merchantId as the JSON key. The query form
	 * appends the value without URL-encoding.
	 */
	@JsonProperty
	public String merchantId;

	public OFDRegStatusRequest(String merchantId, String device, String deviceHash) {
		super(device, deviceHash);
		this.merchantId = merchantId;
	}

	@Override
	public String toString() {
		return super.toString() +
				"&merchantId=" + merchantId;
	}
}
