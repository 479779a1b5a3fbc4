/*
 * Activation request that also carries an insurance broker's first, middle and last name, phone
 * and email. These are appended as query pairs after everything the parent's toString produces.
 */
package ru.drarelor.merchant.business.domain.secure;

import java.net.URLEncoder;

import ru.drarelor.merchant.common.logger.Logger;

public class InsuranceActivationRequest extends ActivationRequest {
	public String insuranceBrokerFirstName;
	public String insuranceBrokerMiddleName;
	public String insuranceBrokerLastName;
	public String insuranceBrokerPhone;
	public String insuranceBrokerEmail;

	/**
	 * The account is a primitive int here, so after boxing it is never null and the account pair
	 * always appears in the query.
	 */
	public InsuranceActivationRequest(int account, int activationCode, String imei, String deviceModel, String androidVersion, String deviceId, String insuranceBrokerFirstName, String insuranceBrokerMiddleName, String insuranceBrokerLastName, String insuranceBrokerPhone, String insuranceBrokerEmail) {
		super(account, activationCode, imei, deviceModel, androidVersion, deviceId);
		this.insuranceBrokerFirstName = insuranceBrokerFirstName;
		this.insuranceBrokerMiddleName = insuranceBrokerMiddleName;
		this.insuranceBrokerLastName = insuranceBrokerLastName;
		this.insuranceBrokerPhone = insuranceBrokerPhone;
		this.insuranceBrokerEmail = insuranceBrokerEmail;
	}

	@Override
	public String toString() {
		// Phone and email start from their raw values, so they still go out as typed if an earlier
		// encode call fails. The three names start as null.
		String firstName = null, middleName = null, lastName = null, phone = insuranceBrokerPhone, email = insuranceBrokerEmail;
		try {
			firstName = URLEncoder.encode(insuranceBrokerFirstName, "UTF-8");
			// Only the middle name is checked for null before encoding, since URLEncoder throws on
			// a null value.
			if (insuranceBrokerMiddleName != null)
				middleName = URLEncoder.encode(insuranceBrokerMiddleName, "UTF-8");
			lastName = URLEncoder.encode(insuranceBrokerLastName, "UTF-8");
			phone = URLEncoder.encode(insuranceBrokerPhone, "UTF-8");
			email = URLEncoder.encode(insuranceBrokerEmail, "UTF-8");
		} catch (Exception e) {
			// An exception here is logged, and it stops the encodings that follow, so the fields
			// after the failing one keep their starting values.
			Logger.log(e.getLocalizedMessage());
		}

		// Values are appended in encoded form, so a phone of "+7 900" is sent as "%2B7+900".
		return super.toString() +
				"&insuranceBrokerFirstName=" + firstName +
				"&insuranceBrokerMiddleName=" + middleName +
				"&insuranceBrokerLastName=" + lastName +
				"&insuranceBrokerPhone=" + phone +
				"&insuranceBrokerEmail=" + email;
	}
}
