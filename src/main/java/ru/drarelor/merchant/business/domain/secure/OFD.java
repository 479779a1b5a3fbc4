/*
 * Registration record for one cash register: its numeric id and an OFDStatus read from the
 * OFDRegistration key.
 */
package ru.drarelor.merchant.business.domain.secure;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.utils.bg.ofd.OFDStatus;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@SuppressWarnings("UnusedDeclaration")
public class OFD {

	/**
	 * This is a primitive int, so a missing CashRegisterId reads as 0.
	 */
	@JsonProperty("CashRegisterId")
	public int cashRegisterId;

	@JsonProperty("OFDRegistration")
	public OFDStatus status;
}
