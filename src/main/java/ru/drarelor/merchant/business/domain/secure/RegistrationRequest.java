package ru.drarelor.merchant.business.domain.secure;

import ru.drarelor.merchant.business.domain.RequestBase;

@SuppressWarnings("UnusedDeclaration")
public class RegistrationRequest extends RequestBase {

	public String email;
	public String phone;
	public String password;
	public String utmSource;

	public RegistrationRequest(String email, String phone, String password, String utmSource) {
		this.email = email;
		this.phone = phone;
		this.password = password;
		this.utmSource = utmSource;
	}

	@Override
	public String toString() {
		return super.toString() +
				"&email=" + email +
				"&phoneNumber=" + phone +
				"&password=" + password +
				"&passwordConfirmation=" + password +
				"&utm_Source=" + utmSource;
	}
}
