/*
 * Static helpers around an encrypted hash kept in Settings and keyed by a 4-character PIN. newHash
 * encrypts a hash with the PIN and stores it together with the CheckPin flag. getHash decrypts the
 * stored value with the calling activity's Pin extra. check reports whether decryption with a PIN
 * succeeds.
 */
package ru.drarelor.merchant.view.pages.secure;

import android.app.Activity;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Cryptography;
import ru.drarelor.merchant.utils.Settings;

public class HashStore {
	public static String getHash(Activity activity) {
		Logger.log("getHash");

		String storedHash = new Settings(activity).getEncryptHash();
		String hash = storedHash;
		String pin = activity.getIntent().getExtras().getString("Pin");
		// Without a 4-character Pin extra, or when decryption throws, the stored encrypted value
		// is returned unchanged.
		if (pin != null && pin.length() == 4) {
			try {
				hash = Cryptography.decrypt(pin, storedHash);
			} catch (Exception e) {
				Logger.log("getHash server_error");
				e.printStackTrace();
			}
		}
		return hash;
	}

	public static void newHash(Activity activity, String hash, String pin) throws Exception {
		Settings stored = new Settings(activity);
		String str = Cryptography.encrypt(pin, hash);
		stored.setUp(Settings.Key.Hash, str);
		stored.setUp(Settings.Key.CheckPin, true);
	}

	/**
	 * Success means only that decrypt did not throw. The decrypted value is discarded.
	 */
	public static boolean check(String pin, String hash) {
		Logger.log("check pin");
		try {
			Cryptography.decrypt(pin, hash);
		} catch (Exception e) {
			Logger.log("decrypt server_error");
			return false;
		}
		Logger.log("decrypt success");
		return true;
	}
}
