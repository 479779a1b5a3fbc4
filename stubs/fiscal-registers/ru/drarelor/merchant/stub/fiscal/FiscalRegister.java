// Stand-in for the fiscal-register drivers (ATOL, Shtrih-M) that DeviceModel names: a register paired over Bluetooth
// that keeps its own memory (shift, receipt and document numbers, shift totals) and prints onto the shared Paper.
package ru.drarelor.merchant.stub.fiscal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.IPrinterManager;
import ru.drarelor.lib.print.Receipt;
import ru.drarelor.lib.print.ReceiptInfo;
import ru.drarelor.lib.print.ReceiptItems;
import ru.drarelor.lib.print.RotationAwareEcrTask;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.print.Receipt4Print;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4Print;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.stub.printer.Paper;

public abstract class FiscalRegister implements IPrinterManager {

    /** Коды ответа, которые разбирает приложение */
    public static final int ERROR_CLOSE_SHIFT = -99995;
    public static final int ERROR_NOT_CONFIGURED = -99996;
    public static final int ERROR_DEVICE = -1;

    private static final long SHIFT_MAX_AGE = 24L * 60 * 60 * 1000;

    private final Context context;
    private final DeviceModel model;
    private final SharedPreferences memory;
    private IBluetoothDeviceListener listener;

    protected FiscalRegister(IBluetoothDeviceListener listener, Context context, DeviceModel model) {
        this.listener = listener;
        this.context = context;
        this.model = model;
        // The register's memory is kept on the phone, one file per model and not per address. Two
        // registers of the same model therefore share shift, receipt and document counters here,
        // whereas each real register keeps its own counters in itself.
        this.memory = context.getSharedPreferences("fiscal_register_" + model.getId(), 0);
    }

    @Override
    public void tryConnect(final String address, final String name) {
        execute("Соединение с ККТ…", new Operation() {
            @Override
            public String run() throws FiscalException {
                link(address);
                DeviceSettings.saveDeviceSettings(context, model, address, name);
                return address;
            }
        });
    }

    @Override
    public void destroy() {
        listener = null;
    }

    @Override
    public void printBuy(final Receipt r) {
        execute("Печать чека…", new Operation() {
            @Override
            public String run() throws FiscalException {
                fiscalReceipt(false, false, r.items, r.amount, PaymentType.cash.equals(r.paymentType), r.deposit, r.lastDigits);
                return "Чек напечатан";
            }
        });
    }

    @Override
    public void printRefund(final Receipt r) {
        execute("Печать чека возврата…", new Operation() {
            @Override
            public String run() throws FiscalException {
                fiscalReceipt(true, false, r.items, r.amount, PaymentType.cash.equals(r.paymentType), r.deposit, r.lastDigits);
                return "Чек возврата напечатан";
            }
        });
    }

    @Override
    public void printCompleteRecepit(final ReceiptType type, final Receipt4Print r) {
        execute("Печать чека…", new Operation() {
            @Override
            public String run() throws FiscalException {
                ArrayList<ReceiptItems> items = new ArrayList<ReceiptItems>();
                double amount = 0;
                if (r.items != null) {
                    for (ReceiptItem item : r.items) {
                        int count = Math.max(item.count, 1);
                        items.add(new ReceiptItems(item.desc, count, item.amount / count));
                        amount += item.amount;
                    }
                }
                boolean cash = ReceiptType.cash.equals(type) || ReceiptType.refundCash.equals(type) || ReceiptType.voidCash.equals(type);
                fiscalReceipt(type.value() >= 3 && type.value() <= 6, true, items, amount, cash, r.deposit, r.lastFourDigits);
                return "Чек напечатан";
            }
        });
    }

    @Override
    public void print(final TerminalReceipt4Print r) {
        execute("Печать слипа…", new Operation() {
            @Override
            public String run() throws FiscalException {
                link(DeviceSettings.Prt.getAddress(context));
                line("ЧЕК ТЕРМИНАЛА");
                line(r.outlet);
                line("Сумма: " + money(r.amount));
                line("Карта: " + r.cardApplicationName + " " + r.maskedCardNumber);
                line("AID: " + r.cardApplicationId);
                line("Операция: " + r.id);
                line("RRN: " + r.rrn);
                line("Код авторизации: " + r.authCode);
                line("Терминал: " + r.terminalId);
                line("Время: " + time(r.dateTime == null ? new Date() : r.dateTime));
                line(r.organization + " ИНН " + r.organizationInn);
                line("--------------------------------");
                return "Слип напечатан";
            }
        });
    }

    @Override
    public void closeSession() {
        execute("Закрытие смены…", new Operation() {
            @Override
            public String run() throws FiscalException {
                link(DeviceSettings.Prt.getAddress(context));
                if (memory.getLong("shiftOpened", 0) == 0) {
                    throw new FiscalException(ERROR_DEVICE, "Смена закрыта, операция невозможна");
                }
                report("ОТЧЕТ О ЗАКРЫТИИ СМЕНЫ");
                memory.edit().putLong("shiftOpened", 0).commit();
                return "Смена закрыта";
            }
        });
    }

    @Override
    public void printXReport() {
        execute("Печать X-отчета…", new Operation() {
            @Override
            public String run() throws FiscalException {
                link(DeviceSettings.Prt.getAddress(context));
                report("X-ОТЧЕТ (БЕЗ ГАШЕНИЯ)");
                return "Отчет напечатан";
            }
        });
    }

    @Override
    public ReceiptInfo getReceiptInfo() {
        return new ReceiptInfo(serial(), memory.getInt("lastReceipt", 0), memory.getInt("lastDoc", 0), FiscalizationType.FP);
    }

    /** A copy (a receipt from the history) is printed only: no new document, the shift's totals stay */
    private void fiscalReceipt(boolean refund, boolean copy, ArrayList<ReceiptItems> items, Double amount, boolean cash, Double deposit, String lastDigits)
            throws FiscalException {
        link(DeviceSettings.Prt.getAddress(context));
        long now = SystemClock.elapsedRealtime(); // the shift ages on the phone's clock
        long opened = memory.getLong("shiftOpened", 0);
        if (opened == 0) {
            int shift = memory.getInt("shift", 0) + 1;
            memory.edit().putInt("shift", shift).putLong("shiftOpened", now).putInt("receipt", 0)
                    .putLong("sales", 0).putInt("salesCount", 0).putLong("refunds", 0).putInt("refundsCount", 0).commit();
            line("ОТЧЕТ ОБ ОТКРЫТИИ СМЕНЫ " + shift);
            line("ФД " + nextDoc() + "  " + time(new Date()));
        } else if (now - opened > SHIFT_MAX_AGE) {
            throw new FiscalException(ERROR_CLOSE_SHIFT, "Смена превысила 24 часа, необходимо закрыть смену");
        }

        int receipt = memory.getInt("receipt", 0) + 1;
        line(model.getName() + " ЗН " + serial());
        line(copy ? "КОПИЯ ЧЕКА" : "КАССОВЫЙ ЧЕК");
        line(refund ? "ВОЗВРАТ ПРИХОДА" : "ПРИХОД");
        if (!copy) {
            line("Смена " + memory.getInt("shift", 0) + "  Чек " + receipt);
        }
        if (items != null) {
            for (ReceiptItems item : items) {
                line(item.name);
                line("  " + quantity(item.quantity) + " x " + money(item.price) + " = " + money(item.quantity * item.price));
            }
        }
        line("ИТОГ = " + money(amount));
        if (cash) {
            double got = deposit != null && deposit > amount ? deposit : amount;
            line("НАЛИЧНЫМИ = " + money(got));
            line("СДАЧА = " + money(got - amount));
        } else {
            line("ЭЛЕКТРОННЫМИ = " + money(amount) + (lastDigits != null ? "  карта *" + lastDigits : ""));
        }
        if (copy) {
            line("--------------------------------");
            return;
        }
        int doc = nextDoc();
        line("ФД " + doc + "  " + time(new Date()));
        line("--------------------------------");

        String total = refund ? "refunds" : "sales";
        memory.edit().putInt("receipt", receipt).putInt("lastReceipt", receipt).putInt("lastDoc", doc)
                .putLong(total, memory.getLong(total, 0) + Math.round(amount * 100))
                .putInt(total + "Count", memory.getInt(total + "Count", 0) + 1).commit();
    }

    private void report(String title) {
        line(model.getName() + " ЗН " + serial());
        line(title);
        line("Смена " + memory.getInt("shift", 0) + (memory.getLong("shiftOpened", 0) == 0 ? " (закрыта)" : ""));
        line("Чеков прихода: " + memory.getInt("salesCount", 0) + " на сумму " + money(memory.getLong("sales", 0) / 100.0));
        line("Чеков возврата: " + memory.getInt("refundsCount", 0) + " на сумму " + money(memory.getLong("refunds", 0) / 100.0));
        line("ФД " + nextDoc() + "  " + time(new Date()));
        line("--------------------------------");
    }

    /** Связь с ККТ: Bluetooth включён и устройство сопряжено */
    private void link(String address) throws FiscalException {
        if (address == null || address.length() == 0) {
            throw new FiscalException(ERROR_NOT_CONFIGURED, "Необходимо настроить принтер");
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The register is only checked to be paired while Bluetooth is on, and no connection is
        // opened. A paired register that is switched off or out of range passes here, where a real
        // driver would fail to reach it.
        if (adapter == null || !adapter.isEnabled()
                || adapter.getRemoteDevice(address).getBondState() != BluetoothDevice.BOND_BONDED) {
            throw new FiscalException(ERROR_DEVICE, "Нет связи с ККТ");
        }
    }

    private int nextDoc() {
        int doc = memory.getInt("doc", 0) + 1;
        memory.edit().putInt("doc", doc).commit();
        return doc;
    }

    /** Заводской номер ККТ выводится из её Bluetooth-адреса */
    private String serial() {
        String address = DeviceSettings.Prt.getAddress(context).replace(":", "");
        // A real register reports the factory number stored in it. Here the number is the
        // configured Bluetooth address read as hexadecimal, taken modulo 10^14 and zero-padded to
        // 14 digits, so it changes whenever another address is configured.
        return address.length() == 0 ? "" : String.format(Locale.US, "%014d", Long.parseLong(address, 16) % 100000000000000L);
    }

    private void line(String text) {
        Paper.print(model.getName(), text);
    }

    private static String money(Double value) {
        return String.format(new Locale("ru"), "%.2f", value == null ? 0 : value);
    }

    private static String quantity(double value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String time(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date);
    }

    private void execute(String progress, final Operation operation) {
        listener.inProgress(progress);
        final String[] result = new String[1];
        RotationAwareEcrTask task = RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask() {
            @Override
            public void run() throws Exception {
                result[0] = operation.run();
            }
        }, new RotationAwareEcrTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int requestID, Exception e) {
                if (listener == null) {
                    return;
                }
                if (e == null) {
                    listener.success(result[0]);
                } else if (e instanceof FiscalException) {
                    listener.error(((FiscalException) e).code, e.getMessage());
                } else {
                    listener.error(ERROR_DEVICE, "Нет связи с ККТ");
                }
            }
        }, 0);
        if (task == null) {
            listener.error(ERROR_DEVICE, "ККТ занята");
        }
    }

    private interface Operation {
        String run() throws FiscalException;
    }

    private static class FiscalException extends Exception {
        final int code;

        FiscalException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
