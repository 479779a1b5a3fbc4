/*
 * Reads and writes the app's settings in one private SharedPreferences file named after the
 * package, using the names of the Key enum constants as preference keys. Each getter falls back to
 * a value from DefaultValue, a fixed constant or null when nothing is stored, and each setter goes
 * through a setUp overload that commits with apply(). The printer and WisePad configuration state
 * is kept by DeviceSettings rather than in this file, so those methods only forward the Context.
 * Counters such as the receipt numbers are read, incremented and written back here without any
 * locking.
 */
package ru.drarelor.merchant.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.AppMode;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.domain.settings.SettingType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.bg.ofd.OFDStatus;

/**
 * Настройки приложения
 */
public class Settings {

    /**
     * Kept so that DefaultValue and DeviceSettings lookups can be made with the same Context that
     * opened the preferences.
     */
    private Context context;

    private SharedPreferences preferences;

    public Settings(Context context) {
        this.context = context;
        // The file name is the package name, so every Settings instance built from any Context of
        // the app shares one preference store.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @SuppressWarnings(value = "unused")
    private Settings() {}

    /**
     * Removes every key in this store, including counters and the DPP-250 address, but not the
     * configuration kept by DeviceSettings.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }

    /**
     * The stored string is passed to AppMode.fromString and may be null when no mode has been
     * saved yet.
     */
    public AppMode getAppMode() {
        return AppMode.fromString(getString(Key.appMode));
    }

    public void setAppMode(AppMode appMode) {
        Logger.log("setAppMode " + appMode.toString());
        setUp(Key.appMode, appMode.toString());
    }

    /**
     * The value is read straight from preferences with DefaultValue.getScreenOrientation() as the
     * fallback.
     */
    public int getRequestedOrientation() {
        return preferences.getInt(Key.screenOrientation.name(), DefaultValue.getScreenOrientation());
    }

    public void setScreenOrientation(int screenOrientation) {
        setUp(Key.screenOrientation, screenOrientation);
    }

    // Установка, проверка устройства
    public boolean isTestedMagPay(String currentVersion) {
        // Returns true only when a non-null version equals the version string saved by
        // setTestedMagPay, so nothing counts as tested until a version has been stored.
        return currentVersion != null && currentVersion.equals(getString(Key.readerVersion));
    }

    public void setTestedMagPay(String currentVersion) {
        preferences.edit().putString(Key.readerVersion.name(), currentVersion).apply();
    }

    public String getDeviceId() {
        return getString(Key.Id);
    }

    public String getMerchantId() {
        return getString(Key.MerchantId);
    }

    public String getCompany() {
        return getString(Key.Company);
    }

    public String getCompanyAddress() { return getString(Key.CompanyAddress); }

    public String getPhone() {
        return getString(Key.Phone);
    }

    public String getINN() {
        return getString(Key.INN);
    }

    public String getTypeFace() {
        return getString(Key.TypeFace);
    }

    /**
     * The stored int, or DefaultValue's status when nothing is stored, is turned into an OFDStatus
     * by fromInt.
     */
    public OFDStatus getOFDRegStatus() { return OFDStatus.fromInt(getInt(Key.OfdRegStatus, DefaultValue.getOFDRegStatus(context))); }

    public String getOfdKkmId() {
        // A missing or non-positive id gives null, so callers can treat 0 as "not assigned"; for
        // example a stored 512 is returned as "512".
        int ofdKkmId = getInt(Key.OfdKkmId, 0);
        return ofdKkmId > 0 ? String.valueOf(getInt(Key.OfdKkmId, 0)) : null;
    }

    /**
     * Нужно ли два ридра
     *
     * @return true если нужно два ридра (чип и нечип)
     */
    public boolean isDualReader() {
        // The three listed reader types need a second reader; every other type, including the
        // default from DefaultValue, returns false.
        int readerType = getReaderType();
        return (readerType == ReaderType.Datex_drd50.value())
                || (readerType == ReaderType.BBpos_EmvSwipe.value())
                || (readerType == ReaderType.BBpos_WisePad.value());
    }

    /**
     * Тип ридра по умолчанию
     *
     * @see ru.drarelor.merchant.business.domain.reader.ReaderType
     *
     * @return читалка карт по умолчанию
     */
    public int getReaderType() {
        // Falls back to DefaultValue.getReaderType(context) when no reader type has been chosen.
        return preferences.getInt(Key.readerType.name(), DefaultValue.getReaderType(context));
    }


    /**
     * Delegates to DeviceSettings, so the WisePad configuration is dropped there and not in these
     * preferences.
     */
    public void forgotBBposWisePad() {
        DeviceSettings.forgotReaderConfiguration(context);
    }

    public boolean isWisePadConfigured() {
        return DeviceSettings.isDeviceConfigured(context, DeviceModel.WISEPAD);
    }

    /**
     * Установка читалки по умолчанию
     *
     * @param readerType класс читалки
     * @see ru.drarelor.merchant.business.domain.reader.ReaderType
     */
    public void setReaderType(int readerType) {
        setUp(Key.readerType, readerType);
    }

    /**
     * -1 means no level has been recorded yet.
     */
    public int getBatteryLevel() {
        return getInt(Key.batteryLevel, -1);
    }

    public void setBatteryLevel(int level) {
        setUp(Key.batteryLevel, level);
        // The time of the update is stored in epoch milliseconds next to the level, so
        // getBatteryLevelUpdateDate can tell how old the reading is.
        setUp(Key.batteryLevelUpdateDate, new Date().getTime());
    }

    public Date getBatteryLevelUpdateDate() {
        long tmpDate = getLong(Key.batteryLevelUpdateDate, 0);
        // A stored 0 or a missing value is reported as null instead of the 1970 epoch.
        return tmpDate > 0 ? new Date(tmpDate) : null;
    }

    public boolean isCashAvailable() {
        // Cash is offered only when DefaultValue allows it for this build and the user setting,
        // which defaults to DefaultValue.isCashPayment(), is on.
        return DefaultValue.isCashAvailable(context)
                && preferences.getBoolean(Key.cash_payment.name(), DefaultValue.isCashPayment());
    }

    public boolean isLockScreen() {
        return preferences.getBoolean(Key.lock_screen.name(), DefaultValue.isLockScreen());
    }

    public boolean isPrintTerminalReceipt() {
        return preferences.getBoolean(Key.print_terminal_receipt.name(), DefaultValue.isPrintTerminalReceipt());
    }

    public boolean canPrint() {
        // Because && binds before ||, a configured DPP-250 is enough on its own, while the fiscal
        // printer counts only when the ECR is enabled in DefaultValue.
        return DefaultValue.isEcrEnabled(context) && isFprintConfigured() || isDpp250Configured();
    }

    public boolean canPrintTerminalReceipt() {
        return canPrint() && isPrintTerminalReceipt();
    }

    /**
     * Numbering starts at 1 when no value is stored.
     */
    public int getTransactionNumberInt() {
        return preferences.getInt(Key.transactionNumber.name(), 1);
    }

    public int getReceiptNumber() { return preferences.getInt(Key.receiptNumber.name(), 1); }

    public int incReceiptNumber() {
        setUp(Key.receiptNumber, getReceiptNumber() + 1);
        // apply() updates the in-memory preferences at once, so this read already sees the
        // incremented value; for example a stored 7 becomes 8 and 8 is returned.
        return preferences.getInt(Key.receiptNumber.name(), getReceiptNumber() + 1);
    }

    public int getEmergencyReceiptNumber() {
        return preferences.getInt(Key.emergencyReceiptNumber.name(), 0);
    }

    public int incEmergencyReceiptNumber() {
        setUp(Key.emergencyReceiptNumber, getEmergencyReceiptNumber() + 1);
        // Same read-increment-write as for receipt numbers, but starting from 0, so the first call
        // returns 1.
        return preferences.getInt(Key.emergencyReceiptNumber.name(), getEmergencyReceiptNumber() + 1);
    }

    public int uniqEmergencyReceiptNumber() {
        long unixtime = System.currentTimeMillis()/1000;
        // Seconds since the epoch are masked to 31 bits so the result is never negative; a value
        // of 1,700,000,000 fits below 2,147,483,647 and is returned unchanged.
        int num = (int) (unixtime & 0x7FFFFFFF);
        return num;
    }

    public Integer getValueAddedTaxRate() {
        // The int returned by preferences is boxed into the Integer result.
        return preferences.getInt(Key.valueAddedTaxRate.name(), DefaultValue.getValueAddedTaxRate(context));
    }

    /* CheckPin */
    public boolean isSetupPin() {
        return preferences.getBoolean(Key.CheckPin.name(), false);
    }

    /* Hash */
    public String getEncryptHash() {
        return getString(Key.Hash);
    }

    /* DelayedSignatureEnabled */
    public boolean isDelayedSignatureEnabled() {
        return getBool(Key.DelayedSignatureEnabled);
    }

    public boolean isFiscalizationRequired() {
        // Stored as a plain boolean that is false until it has been set.
        return getBool(Key.FiscalizationRequired);
    }

    public boolean isFprintConfigured() {
        return DeviceSettings.isDeviceConfigured(context);
    }

    public void forgotFprint() {
        DeviceSettings.forgotEcrConfiguration(context);
    }

    public FiscalizationType getFiscalizationType() {
        // The fiscalization type is derived from the id of the printer model that DeviceSettings
        // holds for this Context.
        DeviceModel model = DeviceSettings.Prt.getModel(context);
        return FiscalizationType.fromString(model.getId());
    }

    public String getPrinterManagerClass() {
        return DeviceSettings.Prt.getClassName(context);
    }

    /* DPP-250 */
    public boolean isDpp250Configured() {
        String address = getDpp250();
        // An empty string counts as not configured, just like a missing address.
        return address != null && address.length() > 0;
    }

    public void forgotDpp250() {
        preferences.edit().remove(Key.dpp250Address.name()).apply();
    }

    public void saveDpp250(String address) {
        preferences.edit().putString(Key.dpp250Address.name(), address).apply();
    }

    public String getDpp250() {
        return preferences.getString(Key.dpp250Address.name(), null);
    }

    /**
     * Every setUp overload opens its own editor and calls apply(), so two calls in a row are
     * written as separate edits.
     */
    public void setUp(Key key, boolean value) {
        preferences.edit().putBoolean(key.name(), value).apply();
    }

    public void setUp(Key key, int value) {
        preferences.edit().putInt(key.name(), value).apply();
    }

    public void setUp(Key key, Long value) {
        preferences.edit().putLong(key.name(), value).apply();
    }

    public void setUp(Key key, String value) {
        preferences.edit().putString(key.name(), value).apply();
    }

    public void setUp(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The Integer default is unboxed when passed to getInt.
     */
    public int getInt(Key key, Integer defaultValue) {
        return preferences.getInt(key.name(), defaultValue);
    }

    public long getLong(Key key, long defaultValue) {
        return preferences.getLong(key.name(), defaultValue);
    }

    /**
     * 0 is the fallback when the key is absent.
     */
    public int getInt(Key key) {
        return getInt(key, 0);
    }

    public String getString(Key key) {
        return preferences.getString(key.name(), null);
    }

    public boolean getBool(SettingType settingType) {
        // The SettingType supplies both the preference key string and its default, which lets it
        // use keys outside the Key enum.
        return preferences.getBoolean(settingType.getType(), settingType.getDefaultValue());
    }

    public Boolean getBool(Key key) {
        // Missing keys read as false.
        return preferences.getBoolean(key.name(), false);
    }

    /**
     * The constant names are the literal preference keys, so renaming a constant loses the value
     * stored under the old name.
     */
    public enum Key {
        Id,
        CheckPin,
        Company,
        CompanyAddress,
        INN,
        Phone,
        MerchantId,
        Hash,
        tId,
        mId,
        time,
        IsLoadConfig,
        readerVersion,
        readerType,
        cash_payment,
        TypeFace,
        transactionNumber,
        use_cash_register,
        receiptNumber,
        valueAddedTaxRate,
        screenOrientation,
        lock_screen,
        emergencyReceiptNumber,
        OfdRegStatus,
        OfdKkmId,
        DelayedSignatureEnabled,
        FiscalizationRequired,
        appMode,
        batteryLevelUpdateDate,
        batteryLevel,
        print_terminal_receipt,
        dpp250Address,
        bbposWisePadAddress

    }
}
