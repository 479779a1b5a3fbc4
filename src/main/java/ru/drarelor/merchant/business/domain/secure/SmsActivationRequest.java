/*
 * SMS activation request whose toString adds the phone to the base query, and adds each of the two
 * payment fields only when it is set. None of these values is URL-encoded.
 */
package ru.drarelor.merchant.business.domain.secure;

import ru.drarelor.merchant.business.domain.RequestBase;

public class SmsActivationRequest extends RequestBase {

	public String phone;
	public String yaMoneyAccount;
	public String yaPaymentCode;

	public SmsActivationRequest(String phone, String yaMoneyAccount, String yaPaymentCode) {
		this.phone = phone;
		this.yaMoneyAccount = yaMoneyAccount;
		this.yaPaymentCode = yaPaymentCode;
	}

	@Override
	public String toString() {
		return super.toString() +
				"&phone=" + phone +
				(yaMoneyAccount != null ? "&yaMoneyAccount=" + yaMoneyAccount : "") +
				(yaPaymentCode != null ? "&yaPaymentCode=" + yaPaymentCode : "");
	}
}
