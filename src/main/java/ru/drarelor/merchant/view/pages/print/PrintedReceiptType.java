/*
 * Kinds of printed document, with a lookup from text.
 */
package ru.drarelor.merchant.view.pages.print;

import ru.drarelor.merchant.common.logger.Logger;

public enum  PrintedReceiptType {
	receipt,
	close_shift,
	z_report,
	x_report;

	/**
	 * Lowercases the text before matching, so "Z_REPORT" gives z_report; null or unknown text
	 * returns null, and unknown text is logged.
	 */
	public static PrintedReceiptType fromString(String text) {
		if (text != null) {
			try {
				return valueOf(text.toLowerCase());
			} catch (IllegalArgumentException ex) {
				Logger.log(ex);
				return null;
			}
		}
		return null;
	}
}
