// Stand-in for the ATOL fiscal-register driver (ru.fprint11ptk.lib.PrinterManager, DeviceModel.ATOL).
package ru.fprint11ptk.lib;

import android.content.Context;

import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.merchant.stub.fiscal.FiscalRegister;

public class PrinterManager extends FiscalRegister {

    public PrinterManager(IBluetoothDeviceListener listener, Context context) {
        super(listener, context, DeviceModel.ATOL);
    }
}
