/*
 * Request for the shift-report list that carries only the device name and hash handed to the base
 * request.
 */
package ru.drarelor.merchant.business.domain.report;

import ru.drarelor.merchant.business.domain.RequestBase;

@SuppressWarnings("UnusedDeclaration")
public class ShiftReportsRequest extends RequestBase {

	public ShiftReportsRequest(String device, String deviceHash) {
		super(device, deviceHash);
	}
}
