/*
 * Holds application package names as string constants.
 */
package ru.drarelor.merchant;

public class Package {

	/**
	 * Equals this Java package's name, and is one of the three package names that
	 * DefaultValue.getValueAddedTaxRate maps to 18, together with SBRF and ECOMMERCE.
	 */
	public static final String MPOS = "ru.drarelor.merchant";
	public static final String YANDEX = "ru.yandex.mpos";
	public static final String YANDEX2 = "ru.drarelor.yandex";
	public static final String RAIFFEISEN = "ru.raiffeisen.mpos";
    public static final String SVYAZBANK = "ru.svyazbank.mpos";
	public static final String RSB = "ru.rsb.mpos";
	public static final String RSBFR = "ru.rsb.mpos.fr";
	public static final String OPENPAY = "ru.openpay.mpos";
	public static final String SBRF = "ru.sbrf.mpos";
	public static final String ECOMMERCE = "ru.drarelor.ecommerce";
	public static final String TOUCAN_INSURANCE = "ru.drarelor.mpos.insurance";
	public static final String TANUKI = "ru.drarelor.merchant.tanuki";

}
