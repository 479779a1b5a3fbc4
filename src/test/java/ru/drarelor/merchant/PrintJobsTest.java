package ru.drarelor.merchant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.drarelor.merchant.stub.phone.Phone;
import ru.drarelor.merchant.stub.server.PaymentServer;

/** The printing jobs of issue 9 (printer setup, receipts, X/Z reports, closing the shift), through the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {

    private static final String PKG = "ru.drarelor.merchant.view.";
    private static final String PIN = "1357";

    private Phone phone;

    private String run(String... commands) {
        for (String c : commands) {
            String out = phone.exec(c);
            assertFalse(c + " -> " + out, ("\n" + out).contains("\nerror: "));
        }
        return phone.exec("screen");
    }

    private static void assertOn(String activity, String screen) {
        assertTrue(screen, screen.startsWith("activity " + PKG + activity + "\n"));
    }

    private static void assertHas(String text, String screen) {
        assertTrue(screen, screen.contains(text));
    }

    /** Activates with the OFD status the server stand-in reports, sets the PIN up: the main menu shows. */
    private void activateAndSetPin(int ofdStatus) throws Exception {
        activateAndSetPin(ofdStatus, false);
    }

    private void activateAndSetPin(int ofdStatus, boolean fiscalizationRequired) throws Exception {
        phone = new Phone();
        phone.boot();
        PaymentServer server = Phone.server();
        server.getState().cfg.setProperty("ofd.status", String.valueOf(ofdStatus));
        server.getState().cfg.setProperty("features.fiscalizationRequired", String.valueOf(fiscalizationRequired));
        run("type numDogInput " + server.getContractNumber(), "type actCodeInput " + server.getActivationCode(), "tap button1");
        assertOn("MainMenuActivity", run("type pinInput " + PIN, "tap btnTurn"));
        phone.exec("paper");
    }

    @After
    public void serverDefaults() {
        Phone.server().getState().cfg.setProperty("ofd.status", "3");
        Phone.server().getState().cfg.setProperty("features.fiscalizationRequired", "false");
    }

    private String cashPayment(String amount, String deposit) {
        return run("tap btnPay", "type sumView " + amount, "type descView Кофе", "type vatView 20", "done descView",
                "tap Наличными", "type depositAmount " + deposit, "tap btnContinue");
    }

    @Test
    public void dpp250SetupAndForgetting() throws Exception {
        activateAndSetPin(3);
        String s = run("tap btnSettings", "tap Подключить принтер DPP-250");
        assertOn("pages.print.PrintSetupActivity", s);
        assertHas("name TextView \"DPP-250\"", s);
        s = run("tap DPP-250");
        assertHas("msgView TextView \"Принтер DPP-250 подключён\"", s);
        assertHas("DPP-250: Принтер DPP-250 подключён", phone.exec("paper"));
        s = run("tap btnOk");
        assertOn("pages.settings.SettingsActivity", s);
        assertHas("\"Отключить принтер DPP-250\"", s);
        assertHas("\"X-отчёт\"", s);

        s = run("tap Отключить принтер DPP-250");
        assertHas("\"Подключить принтер DPP-250\"", s);
        assertFalse(s, s.contains("X-отчёт"));
    }

    @Test
    public void dpp250ReceiptAndShiftReports() throws Exception {
        activateAndSetPin(3);
        run("tap btnSettings", "tap Подключить принтер DPP-250", "tap DPP-250", "tap btnOk", "tap Оплата наличными", "back");
        phone.exec("paper");
        assertOn("MainMenuActivity", cashPayment("150", "200"));
        String paper = phone.exec("paper");
        assertHas("DPP-250: Кофе              1  150,00 руб.", paper);
        assertHas("DPP-250: Сдача 50,00 руб.", paper);
        assertHas("DPP-250: ФН: 9999078900001234", paper);

        assertOn("pages.settings.SettingsActivity", run("tap btnSettings", "tap X-отчёт"));
        paper = phone.exec("paper");
        assertHas("X-ОТЧЁТ СМЕНЫ № 1", paper);
        assertHas("НАЛИЧНЫМИ                 150,00", paper);

        assertOn("pages.settings.SettingsActivity", run("tap Закрыть смену"));
        assertHas("ОТЧЁТ О ЗАКРЫТИИ СМЕНЫ № 1", phone.exec("paper"));

        String s = run("tap История смен");
        assertOn("pages.report.ShiftReportsActivity", s);
        assertHas("textViewTitle TextView \"#1\"", s);
        assertOn("pages.report.ShiftReportsActivity", run("tap Z-отчёт"));
        paper = phone.exec("paper");
        assertHas("СМЕНЫ № 1", paper);
        assertHas("ИТОГО ПРИХОД              150,00", paper);
    }

    /** Activates without OFD registration and sets the ATOL register up, with cash payments on. */
    private void withAtol(boolean fiscalizationRequired) throws Exception {
        activateAndSetPin(1, fiscalizationRequired);
        String s = run("tap btnSettings", "tap Подключить фискальный регистратор", "tap btnAtol");
        assertOn("pages.print2.SetupBluetoothDeviceActivity", s);
        assertHas("name TextView \"ATOL 11Ф\"", s);
        assertHas("msgView TextView \"Фискальный регистратор подключён\"", run("tap ATOL 11Ф"));
        s = run("tap OK", "tap Оплата наличными");
        assertOn("pages.settings.SettingsActivity", s);
        assertHas("\"Отключить фискальный регистратор\"", s);
    }

    @Test
    public void fiscalRegisterSetupAndForgetting() throws Exception {
        withAtol(false);
        String s = run("tap Отключить фискальный регистратор");
        assertHas("\"Подключить фискальный регистратор\"", s);
        assertFalse(s, s.contains("X-отчёт"));
    }

    @Test
    public void fiscalRegisterReceiptAndShift() throws Exception {
        withAtol(false);
        run("back");
        String s = run("tap btnPay", "type sumView 150", "type descView Кофе", "done descView", "tap Наличными",
                "type depositAmount 200", "tap btnContinue", "wait 8000");
        assertOn("pages.print2.EcommercePrintActivity", s);
        assertHas("msgView TextView \"Чек напечатан\"", s);
        String paper = phone.exec("paper");
        assertHas("Atol: Смена 1  Чек 1", paper);
        assertHas("Atol: СДАЧА = 50,00", paper);
        assertOn("MainMenuActivity", run("tap OK"));

        s = run("tap btnSettings", "tap X-отчёт", "wait 8000");
        assertHas("msgView TextView \"Отчёт напечатан\"", s);
        paper = phone.exec("paper");
        assertHas("Atol: X-ОТЧЕТ (БЕЗ ГАШЕНИЯ)", paper);
        assertHas("Atol: Чеков прихода: 1 на сумму 150,00", paper);
        run("tap OK", "back");

        // the register's shift is 25 hours old: it asks to close it mid-print, then the receipt is printed
        android.content.SharedPreferences memory = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("fiscal_register_atol", 0);
        memory.edit().putLong("shiftOpened", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        s = run("tap btnPay", "type sumView 70", "type descView Чай", "done descView", "tap Наличными",
                "type depositAmount 70", "tap btnContinue", "wait 8000");
        assertHas("Смена длится более 24 часов", s);
        s = run("tap Закрыть смену", "wait 8000");
        paper = phone.exec("paper");
        assertHas("Atol: ОТЧЕТ О ЗАКРЫТИИ СМЕНЫ", paper);
    }
}
