/*
 * Registration call sent as a query string: email, phone, password and a source tag are appended
 * to the base request's parameters.
 */
package ru.drarelor.merchant.business.domain.secure;

import java.net.URLEncoder;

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
		// The encoded copies start from the raw values, so if an encode call throws, the remaining
		// values go out unencoded.
		String emailEncoded = email, phoneEncoded = phone, passwordEncoded = password;
		try {
			emailEncoded = URLEncoder.encode(email, "UTF-8");
			phoneEncoded = URLEncoder.encode(phone, "UTF-8");
			passwordEncoded = URLEncoder.encode(password, "UTF-8");
		} catch (Exception ignored) {
		}

		// The one encoded password fills both password and passwordConfirmation, and the phone
		// goes under the phoneNumber key. utmSource is sent unencoded.
		return super.toString() +
				"&email=" + emailEncoded +
				"&phoneNumber=" + phoneEncoded +
				"&password=" + passwordEncoded +
				"&passwordConfirmation=" + passwordEncoded +
				"&utm_Source=" + utmSource;
	}
}
