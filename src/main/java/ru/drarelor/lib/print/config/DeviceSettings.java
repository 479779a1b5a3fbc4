/*
 * Persists the chosen printer and card reader in the app's SharedPreferences under two separate
 * key sets, Prt and Rdr, and reads them back. A static table with one Printer per DeviceModel maps
 * a model to its manager class name. saveDeviceSettings writes to one key set according to
 * isPrinter, and each forgot method removes one set. isDeviceConfigured checks that the address
 * and model keys exist and are non-empty, and can also require a match with a given model.
 */
package ru.drarelor.lib.print.config;

import android.content.Context;
import android.content.SharedPreferences;

import ru.drarelor.lib.print.R;
import ru.drarelor.merchant.common.logger.Logger;

public class DeviceSettings
{
    /**
     * Sized for the four entries filled in the static block; a model missing here makes
     * getPrinterManagerClassById return null.
     */
    private static final Printer devices[] = new Printer[4];

    static
    {
        devices[0] = new Printer(DeviceModel.ATOL);
        devices[1] = new Printer(DeviceModel.SHTRIH);
        devices[2] = new Printer(DeviceModel.DPP250);
        devices[3] = new Printer(DeviceModel.WISEPAD);
    }

    /**
     * Scans the table comparing IDs; model must be non-null because getId is called on it, and a
     * miss logs and returns null.
     */
    public static String getPrinterManagerClassById(DeviceModel model)
    {
        for (Printer p : devices)
        {
            if (model.getId().equals(p.id))
            {
                return p.printerManagerClass;
            }
        }
        Logger.log("not found class for model " + model);
        return null;
    }

    public static class Prt
    {

        public static final String PREFERENCES_ADDRESS = "fprintAddress";
        public static final String PREFERENCES_MODEL = "fprintModel";
        public static final String PREFERENCES_NAME = "fprintName";

        /**
         * Returns an empty string when nothing has been saved.
         */
        public static String getName(Context context)
        {
            return getPrefs(context).getString(PREFERENCES_NAME, "");
        }

        public static String getAddress(Context context)
        {
            return getPrefs(context).getString(PREFERENCES_ADDRESS, "");
        }

        public static String getClassName(Context context)
        {
            final DeviceModel model = getModel(context);
            // Null when no model was saved or the saved ID matches no DeviceModel.
            return model != null ? getPrinterManagerClassById(model) : null;
        }

        public static DeviceModel getModel(Context context)
        {
            return DeviceModel.fromId(getPrefs(context).getString(PREFERENCES_MODEL, null));
        }
    }

    public static class Rdr
    {

        public static final String PREFERENCES_ADDRESS = "readerAddress";
        public static final String PREFERENCES_MODEL = "readerModel";
        public static final String PREFERENCES_NAME = "readerName";

        public static String getName(Context context)
        {
            return getPrefs(context).getString(PREFERENCES_NAME, "");
        }

        public static String getAddress(Context context)
        {
            return getPrefs(context).getString(PREFERENCES_ADDRESS, "");
        }

        public static DeviceModel getModel(Context context)
        {
            return DeviceModel.fromId(getPrefs(context).getString(PREFERENCES_MODEL, null));
        }

        public static String getClassName(Context context)
        {
            final DeviceModel model = getModel(context);
            return model != null ? getPrinterManagerClassById(model) : null;
        }

    }

    private static SharedPreferences getPrefs(Context context)
    {
        // Mode 0 is MODE_PRIVATE; the one file, named after the package, holds both the Prt and
        // Rdr keys.
        return context.getSharedPreferences(context.getPackageName(), 0);
    }

    public static boolean isDeviceConfigured(Context context)
    {
        // With a null model, only the printer keys are checked, and the saved model is not
        // compared.
        return isDeviceConfigured(context, null);
    }

    public static boolean isDeviceConfigured(Context context, DeviceModel deviceModel)
    {
        Logger.log("isDeviceConfigured " + deviceModel);

        boolean result;

        SharedPreferences settings = getPrefs(context);

        result = settings != null;

        Logger.log("deviceModel != null && !deviceModel.isPrinter() " + (deviceModel != null && !deviceModel.isPrinter()));

        String modelValueKey;
        String addressValueKey;

        // Reader models use the Rdr keys, while null or any printer model uses the Prt keys.
        if (deviceModel != null && !deviceModel.isPrinter()) {
            addressValueKey = Rdr.PREFERENCES_ADDRESS;
            modelValueKey = Rdr.PREFERENCES_MODEL;
        } else {
            addressValueKey = Prt.PREFERENCES_ADDRESS;
            modelValueKey = Prt.PREFERENCES_MODEL;
        }

        // Both keys must be present before their values are read; empty values still fail the
        // length check below.
        result = result && settings.contains(addressValueKey);
        result = result && settings.contains(modelValueKey);

        if (result)
        {
            String savedAddress = settings.getString(addressValueKey, "");

            String savedModel = settings.getString(modelValueKey, "");

            result = savedAddress.length() > 0
                    && savedModel.length() > 0;

            // The comparison ignores case: ATOL passes with a saved "atol" but fails with a saved
            // "shtrih", even though both are printers.
            if (deviceModel != null && deviceModel.getId().length() > 0)
            {
                result = result && deviceModel.getId().equalsIgnoreCase(savedModel);
            }
        }

        return result;
    }

    public static void forgotEcrConfiguration(Context context)
    {
        SharedPreferences settings = getPrefs(context);

        SharedPreferences.Editor editor = settings.edit();
        editor.remove(Prt.PREFERENCES_MODEL);
        editor.remove(Prt.PREFERENCES_ADDRESS);
        editor.remove(Prt.PREFERENCES_NAME);

        // commit writes synchronously, so the isDeviceConfigured check in the log below already
        // sees the removal.
        editor.commit();

        Logger.log("forgotten: " + !isDeviceConfigured(context));
    }

    public static void saveDeviceSettings(Context context, DeviceModel model, String address, String name)
    {
        Logger.log("DeviceSettings - saveDeviceSettings");

        // A null context does nothing, and model must be non-null because isPrinter is called on
        // it.
        if (context != null)
        {
            SharedPreferences settings = getPrefs(context);

            SharedPreferences.Editor editor = settings.edit();

            // Saving a printer leaves any saved reader untouched, and saving a reader leaves any
            // saved printer untouched.
            if (model.isPrinter()) {
                editor.putString(Prt.PREFERENCES_MODEL, model.getId());
                editor.putString(Prt.PREFERENCES_ADDRESS, address);
                editor.putString(Prt.PREFERENCES_NAME, name);
            } else {
                editor.putString(Rdr.PREFERENCES_MODEL, model.getId());
                editor.putString(Rdr.PREFERENCES_ADDRESS, address);
                editor.putString(Rdr.PREFERENCES_NAME, name);
            }

            editor.commit();

            Logger.log("model: " + model + "\nname: " + name + "\naddress: " + address);
        }
    }

    public static void forgotReaderConfiguration(Context context)
    {
        SharedPreferences settings = getPrefs(context);

        SharedPreferences.Editor editor = settings.edit();
        editor.remove(Rdr.PREFERENCES_MODEL);
        editor.remove(Rdr.PREFERENCES_ADDRESS);
        editor.remove(Rdr.PREFERENCES_NAME);

        editor.commit();

        // WISEPAD is passed so that the check reads the Rdr keys instead of the Prt keys.
        Logger.log("forgotten: " + !isDeviceConfigured(context, DeviceModel.WISEPAD));
    }

    /**
     * Compares the raw ID string exactly, so any other value, including null, gets the generic
     * message.
     */
    public static String getPairingMessage(Context context, String deviceId)
    {
        if (DeviceModel.ATOL.getId().equals(deviceId)) return context.getString(R.string.pairing_atol);
        if (DeviceModel.SHTRIH.getId().equals(deviceId)) return context.getString(R.string.pairing_shtih);
        if (DeviceModel.DPP250.getId().equals(deviceId)) return context.getString(R.string.pairing_dpp250);
        if (DeviceModel.WISEPAD.getId().equals(deviceId)) return context.getString(R.string.pairing_wisepad);
        return context.getString(R.string.pairing_unknown);
    }
}
