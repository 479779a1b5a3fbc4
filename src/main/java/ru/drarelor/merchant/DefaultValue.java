/*
 * Static defaults taken from build resources, fixed constants and the package name, plus the rule
 * that decides whether a receipt is printed. getReaderType relies on getReaderTypes so that it
 * accepts only readers listed as available. doPrinting combines the payment definition, stored
 * settings, the launching intent's extras and the ECR resource flags.
 */
package ru.drarelor.merchant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import java.util.ArrayList;
import java.util.StringTokenizer;

import ru.drarelor.merchant.business.domain.Def;
import ru.drarelor.merchant.business.domain.DoOption;
import ru.drarelor.merchant.business.domain.EnableStatus;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.Requirement;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.ofd.OFDStatus;

public class DefaultValue {
	public static boolean isCashAvailable(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.cash_available);
	}

	public static int getValueAddedTaxRate(Context ctx) {
		// Returns 18 only for one of the three listed package names and -1 for every other
		// package.
		return "ru.sbrf.mpos".equals(ctx.getPackageName()) || "ru.drarelor.ecommerce".equals(ctx.getPackageName()) || "ru.drarelor.merchant".equals(ctx.getPackageName()) ? 18 : -1;
	}

	public static boolean isCashPayment() {
		return false;
	}

	public static boolean isErrorCorrectionInApp(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.error_correction_in_app);
	}

	public static int getReaderType(Context ctx) {
		// A value of -1 means no default reader; any other value is kept only if it maps to a
		// known ReaderType that also appears in the available list. For example, a default of 2
		// with an available list of "1,3" returns -1.
		int reader = ctx.getResources().getInteger(R.integer.settings_default_reader);
		if(reader != -1) {
			ReaderType readerType = ReaderType.valueOf(reader);
			if(readerType != null) {
				ReaderType[] readers = DefaultValue.getReaderTypes(ctx);
				boolean isEnabled = false;
				for(ReaderType r : readers) {
					if(r == readerType) {
						isEnabled = true;
						break;
					}
				}

				if(isEnabled)
					reader = readerType.value();
				else
					reader = -1;
			}
			else
				reader = -1;
		}

		return reader;
	}

	public static ReaderType[] getReaderTypes(Context ctx) {
		ReaderType[] ret;

		String list = ctx.getString(R.string.settings_available_readers);

		// "all" enables every ReaderType value; otherwise the resource is a comma-separated list
		// of reader numbers.
		if("all".equals(list)) {
			ret = ReaderType.values();
		}
		else {
			StringTokenizer st = new StringTokenizer(list, ",");
			ArrayList<ReaderType> rs = new ArrayList<ReaderType>();
			while(st.hasMoreTokens()) {
				try {
					// Tokens are not trimmed, so " 3" fails parsing and is logged and skipped;
					// numbers with no matching ReaderType are dropped silently.
					int num = Integer.parseInt(st.nextToken());
					ReaderType r = ReaderType.valueOf(num);
					if(r != null) {
						rs.add(r);
					}
				}
				catch(NumberFormatException ex) {
					Logger.log("invalid number in 'available_readers' " + ex.getMessage());
				}
			}

			ret = rs.toArray(new ReaderType[rs.size()]);
		}

		return ret;
	}

	public static boolean isEcrEnabled(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.settings_ecr_enable);
	}

	public static boolean isEcrWithCashRequired(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.settings_ecr_cash_require);
	}

	public static boolean isEcrWithCardRequired(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.settings_ecr_card_require);
	}

	public static boolean isPrintTerminalReceipt() {
		return true;
	}

	public static int getScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public static boolean isLockScreen() {
		return true;
	}	
	
	public static boolean doPrinting(Activity act, Def def) {
		Logger.log("doPrinting " + def);
		Settings settings = new Settings(act);

		// For API3 entries, the result needs fiscalization requested or required, plus one of
		// these: a card payment whose card fiscalization is available, a cash payment whose cash
		// fiscalization is available, or OFD registration recorded in the definition.
		if(def.entryPoint == EntryPoint.API3) {
			return (def.fiscalization == DoOption.Do || def.fiscalizationRequired == EnableStatus.Enabled)
					&& ((def.paymentType == PaymentType.card && def.appFiscalizationCard != Requirement.Unavailable)
					|| (def.paymentType == PaymentType.cash && def.appFiscalizationCash != Requirement.Unavailable) || def.ofdRegistrationStatus == OFDStatus.REGISTERED);
		}
		else if(def.fiscalizationRequired == EnableStatus.Enabled)
			return true;

        // From here on, the stored OFD status decides; a device registered through OFD always
        // prints.
        boolean regViaOFD = OFDStatus.REGISTERED == settings.getOFDRegStatus();

		Logger.log("doPrinting.regViaOFD = " + regViaOFD);

		if(!regViaOFD) {

	        // The payment type here comes from the activity's intent extras, not from
	        // def.paymentType.
	        PaymentType paymentType = (PaymentType)act.getIntent().getSerializableExtra(Extras.paymentType);

			Logger.log("doPrinting.isEcrEnabled = " + DefaultValue.isEcrEnabled(act));
			Logger.log("doPrinting.paymentType = " + act.getIntent().getSerializableExtra(Extras.paymentType));
			Logger.log("doPrinting.paymentType = " + paymentType);
			Logger.log("doPrinting.settings.isFprintConfigured() = " + settings.isFprintConfigured());
			Logger.log("doPrinting.isEcrWithCashRequired = " + DefaultValue.isEcrWithCashRequired(act));
			Logger.log("doPrinting.isEcrWithCardRequired = " + DefaultValue.isEcrWithCardRequired(act));
            // The logged value repeats the returned expression, so a change to one must be
            // mirrored in the other.
            Logger.log("doPrinting.return " + (DefaultValue.isEcrEnabled(act) && paymentType != null
                    && (settings.isFprintConfigured() || (paymentType.equals(PaymentType.cash) && DefaultValue.isEcrWithCashRequired(act))
                        || (paymentType.equals(PaymentType.card) && DefaultValue.isEcrWithCardRequired(act)))));
		 	
            // Requires ECR enabled and a payment type, and then either a configured fiscal printer
            // or a flag requiring ECR for that payment type.
            return DefaultValue.isEcrEnabled(act) && paymentType != null
                    && (settings.isFprintConfigured() || (paymentType.equals(PaymentType.cash) && DefaultValue.isEcrWithCashRequired(act))
                        || (paymentType.equals(PaymentType.card) && DefaultValue.isEcrWithCardRequired(act)));
		}

        return true;
	}

	public static Integer getOFDRegStatus(Context ctx) {
		// Ignores the context and always returns the undefined registration value.
		return OFDStatus.REGISTERED_UNDEFINED.getValue();
	}

}
