/*
 * Builds device managers by reflection from a class name. It calls the public constructor that
 * takes exactly an IBluetoothDeviceListener and a Context, then casts the result to the requested
 * interface.
 */
package ru.drarelor.lib.print;

import android.content.Context;

import ru.drarelor.merchant.common.logger.Logger;

/** Создаёт менеджер устройства по имени класса из DeviceModel; null, если создать не удалось */
public class PrinterManagerFabric {

    public static IPrinterManager createPrinterManager(String className, IBluetoothDeviceListener listener, Context context) {
        return create(className, listener, context, IPrinterManager.class);
    }

    public static IBluetoothDevice createDeviceManager(String className, IBluetoothDeviceListener listener, Context context) {
        return create(className, listener, context, IBluetoothDevice.class);
    }

    /**
     * Every failure is logged and gives null, so callers must check for null. Failures include a
     * missing class, no matching constructor, a constructor that throws, or a class that does not
     * implement the type.
     */
    private static <T> T create(String className, IBluetoothDeviceListener listener, Context context, Class<T> type) {
        try {
            return type.cast(Class.forName(className)
                    .getConstructor(IBluetoothDeviceListener.class, Context.class)
                    .newInstance(listener, context));
        } catch (Exception e) {
            Logger.log("can not create " + className + ": " + e);
            return null;
        }
    }
}
