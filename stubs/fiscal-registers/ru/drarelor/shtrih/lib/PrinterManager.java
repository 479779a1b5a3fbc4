// Stand-in for the Shtrih-M fiscal-register driver (ru.drarelor.shtrih.lib.PrinterManager, DeviceModel.SHTRIH).
package ru.drarelor.shtrih.lib;

import android.content.Context;

import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.merchant.stub.fiscal.FiscalRegister;

public class PrinterManager extends FiscalRegister {

    public PrinterManager(IBluetoothDeviceListener listener, Context context) {
        super(listener, context, DeviceModel.SHTRIH);
    }
}
