/*
 * Account details returned on activation, mapped from capitalised JSON keys. The Merchant key
 * lands in merchantId and INN lands in inn.
 */
package ru.drarelor.merchant.business.domain.secure;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Account {
	/**
	 * This is a primitive long, so a missing Id reads as 0 and is always written.
	 */
	@JsonProperty("Id")
	public long id;
	@JsonProperty("Hash")
	public String hash;
	@JsonProperty("Mid")
	public String mId;
	@JsonProperty("Tid")
	public String tId;
	@JsonProperty("Merchant")
	public String merchantId;
	@JsonProperty("AuthCode")
	public String authCode;
	@JsonProperty("Phone")
	public String phone;
	@JsonProperty("Company")
	public String company;
	@JsonProperty("CompanyAddress")
	public String companyAddress;

	@JsonProperty("INN")
	public String inn;
}
