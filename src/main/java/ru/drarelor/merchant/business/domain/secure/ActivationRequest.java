/*
 * Builds the activation call as a query string. toString appends the account, the activation code
 * and the device details to whatever the base request produces.
 */
package ru.drarelor.merchant.business.domain.secure;

import java.net.URLEncoder;

import ru.drarelor.merchant.business.domain.RequestBase;

public class ActivationRequest extends RequestBase {

	/**
	 * Boxed so it can be left null, in which case the account pair is omitted from the query.
	 */
	public Integer account;
	public int activationCode;
	public String imei;
	public String deviceModel;
	public String androidVersion;
	public String deviceId;

	public ActivationRequest(Integer account, int activationCode, String imei, String deviceModel, String androidVersion, String deviceId) {
		this.account = account;
		this.activationCode = activationCode;
		this.imei = imei;
		this.deviceModel = deviceModel;
		this.androidVersion = androidVersion;
		this.deviceId = deviceId;
	}

	@Override
	public String toString() {
		String model = deviceModel;
		// Only the model is URL-encoded, so "Galaxy S8" becomes "Galaxy+S8". If encoding throws,
		// the raw model value is sent.
		try {
			model = URLEncoder.encode(deviceModel, "UTF-8");
		} catch (Exception ignored) {
		}

		return super.toString() +
				(account != null ? "&account=" + account : "") +
				"&activationCode=" + activationCode +
				"&imei=" + imei +
				"&deviceModel=" + model +
				"&androidVersion=" + androidVersion +
				"&deviceId=" + deviceId;
	}
}
