/*
 * Checks printing through Phone commands: setting up and forgetting a DPP-250 printer or an ATOL
 * register, fiscal receipts, terminal slips, X and Z reports and shift closing. The DPP-250 tests
 * activate with an OFD status of 3, the ATOL ones through withAtol with status 1. Both then read
 * printed output with the paper command, which returns what was printed since the last read, so a
 * read before the step under test discards earlier output. Card payments reuse swipedCardPayment,
 * which skips the signature, and history tests seed server operations with cardPayment and post.
 * ATOL steps wait 8000 ms of phone time for the register to answer.
 */
package ru.drarelor.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ru.drarelor.merchant.stub.server.ServerState;

/** The printing jobs (printer setup, receipts, X/Z reports, closing the shift), through the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest extends JobTest {

    /**
     * Text first, screen second; the whole screen becomes the failure message.
     */
    private static void assertHas(String text, String screen) {
        assertTrue(screen, screen.contains(text));
    }

    /** Activates with the OFD status the server stand-in reports, sets the PIN up, clears the paper. */
    private void activateAndSetPin(int ofdStatus) throws Exception {
        // ofd.status goes into the server settings as text; these tests use 3 with the DPP-250 and
        // 1 with the register.
        activateAndSetPin("ofd.status", String.valueOf(ofdStatus));
        // Reading the paper here discards output from activation, so later reads hold only what
        // each step printed.
        phone.exec("paper");
    }

    /**
     * Needs cash payments on, since it taps Наличными at the card or cash question; the change
     * printed is deposit minus amount.
     */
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
        // Connecting prints a confirmation on the printer itself, prefixed with its name like
        // every printed line.
        assertHas("DPP-250: Принтер DPP-250 подключён", phone.exec("paper"));
        s = run("tap btnOk");
        assertOn("pages.settings.SettingsActivity", s);
        assertHas("\"Отключить принтер DPP-250\"", s);
        // The X-report entry appears only while a printer is connected and disappears once it is
        // forgotten.
        assertHas("\"X-отчёт\"", s);

        s = run("tap Отключить принтер DPP-250");
        assertHas("\"Подключить принтер DPP-250\"", s);
        assertFalse(s, s.contains("X-отчёт"));

        // connected from the receipt screen: the receipt is printed then
        run("tap Оплата наличными", "back");
        // With no printer connected, the cash payment stops on the receipt screen.
        assertOn("pages.print.PrintReceiptActivity", cashPayment("150", "200"));
        // Connecting from there prints the pending receipt and returns to the main menu.
        assertOn("MainMenuActivity", run("tap Подключить", "tap DPP-250", "tap btnOk"));
        assertHas("DPP-250: Кофе              1  150,00 руб.", phone.exec("paper"));
    }

    @Test
    public void dpp250ReceiptAndShiftReports() throws Exception {
        activateAndSetPin(3);
        run("tap btnSettings", "tap Подключить принтер DPP-250", "tap DPP-250", "tap btnOk", "tap Оплата наличными", "back");
        phone.exec("paper");
        // With the printer connected the receipt prints at once and the main menu returns.
        assertOn("MainMenuActivity", cashPayment("150", "200"));
        String paper = phone.exec("paper");
        assertHas("DPP-250: Кофе              1  150,00 руб.", paper);
        // Change 200 - 150 = 50.
        assertHas("DPP-250: Сдача 50,00 руб.", paper);
        assertHas("DPP-250: ФН: 9999078900001234", paper);

        assertOn("pages.settings.SettingsActivity", run("tap btnSettings", "tap X-отчёт"));
        paper = phone.exec("paper");
        // The X report covers shift 1 so far and totals the 150 cash sale.
        assertHas("X-ОТЧЁТ СМЕНЫ № 1", paper);
        assertHas("НАЛИЧНЫМИ                 150,00", paper);

        assertOn("pages.settings.SettingsActivity", run("tap Закрыть смену"));
        // Closing the shift prints its closing report.
        assertHas("ОТЧЁТ О ЗАКРЫТИИ СМЕНЫ № 1", phone.exec("paper"));

        String s = run("tap История смен");
        assertOn("pages.report.ShiftReportsActivity", s);
        assertHas("textViewTitle TextView \"#1\"", s);
        // A Z report from the shift history reprints shift 1 with its 150 total.
        assertOn("pages.report.ShiftReportsActivity", run("tap Z-отчёт"));
        paper = phone.exec("paper");
        assertHas("СМЕНЫ № 1", paper);
        assertHas("ИТОГО ПРИХОД              150,00", paper);
    }

    /** Activates without OFD registration and sets the ATOL register up, with cash payments on. */
    private void withAtol(boolean fiscalizationRequired) throws Exception {
        // Both settings go to the server as text; with fiscalizationRequired true, refusing a
        // failed register print undoes the payment, as fiscalizationRequiredRefusedPrintVoids
        // shows.
        activateAndSetPin("ofd.status", "1", "features.fiscalizationRequired", String.valueOf(fiscalizationRequired));
        phone.exec("paper");
        // btnAtol opens the Bluetooth device list, where the register is picked by name.
        String s = run("tap btnSettings", "tap Подключить фискальный регистратор", "tap btnAtol");
        assertOn("pages.print2.SetupBluetoothDeviceActivity", s);
        assertHas("name TextView \"ATOL 11Ф\"", s);
        assertHas("msgView TextView \"Фискальный регистратор подключён\"", run("tap ATOL 11Ф"));
        // OK returns to settings, where cash payments are then switched on for the tests that
        // follow.
        s = run("tap OK", "tap Оплата наличными");
        assertOn("pages.settings.SettingsActivity", s);
        assertHas("\"Отключить фискальный регистратор\"", s);
    }

    @Test
    public void fiscalRegisterSetupAndForgetting() throws Exception {
        withAtol(false);
        String s = run("tap Отключить фискальный регистратор");
        assertHas("\"Подключить фискальный регистратор\"", s);
        // Forgetting the register also hides the X report.
        assertFalse(s, s.contains("X-отчёт"));
    }

    @Test
    public void fiscalRegisterReceiptAndShift() throws Exception {
        withAtol(false);
        run("back");
        // The trailing wait gives the register time to print before the screen is read.
        String s = run("tap btnPay", "type sumView 150", "type descView Кофе", "done descView", "tap Наличными",
                "type depositAmount 200", "tap btnContinue", "wait 8000");
        assertOn("pages.print2.EcommercePrintActivity", s);
        assertHas("msgView TextView \"Чек напечатан\"", s);
        String paper = phone.exec("paper");
        // The first receipt of the register's first shift.
        assertHas("Atol: Смена 1  Чек 1", paper);
        assertHas("Atol: СДАЧА = 50,00", paper);
        assertOn("MainMenuActivity", run("tap OK"));
        run("tap btnHistory", "tap Наличные", "tap Кофе", "tap Чек", "wait 8000", "tap OK", "back", "back", "back"); // a copy: no sale

        // The X report counts one sale of 150 only, since the reprint from history added none.
        s = run("tap btnSettings", "tap X-отчёт", "wait 8000");
        assertHas("msgView TextView \"Отчёт напечатан\"", s);
        paper = phone.exec("paper");
        assertHas("Atol: X-ОТЧЕТ (БЕЗ ГАШЕНИЯ)", paper);
        assertHas("Atol: Чеков прихода: 1 на сумму 150,00", paper);
        run("tap OK", "back");

        // a day later on the phone's clock the register's shift is over 24 hours old: it asks to close it mid-print
        s = run("wait 86400000", "tap btnPay", "type sumView 70", "type descView Чай", "done descView", "tap Наличными",
                "type depositAmount 70", "tap btnContinue", "wait 8000");
        // The register's 24-hour rule is reported on screen during the print.
        assertHas("Смена длится более 24 часов", s);
        // Closing the shift from that prompt prints the register's closing report.
        s = run("tap Закрыть смену", "wait 8000");
        paper = phone.exec("paper");
        assertHas("Atol: ОТЧЕТ О ЗАКРЫТИИ СМЕНЫ", paper);
    }

    /** From the main menu: a swiped card for 100 roubles "Кофе" (those commands fill the rest in), sent without a signature. */
    private String swipedCardPayment(String... commands) {
        // The commands run between description and card let callers type VAT or pick card payment
        // when cash is on.
        run("tap btnPay", "type sumView 100", "type descView Кофе");
        run(commands);
        // The confirm and signature screens are then awaited because the reader answers on its own
        // thread.
        run("plug", "swipe " + VISA);
        await("pages.reader.ConfirmCardActivity");
        run("tap btnConfirm");
        await("pages.bill.sign.SignatureActivity");
        // Продолжить then OK sends the payment without a signature, as in
        // chipOnDrd50SentWithoutDrawing; the returned screen is what follows.
        return run("tap Продолжить", "tap OK");
    }

    @Test
    public void dpp250CardReceiptWithSlip() throws Exception {
        activateAndSetPin(3);
        run("tap btnSettings", "tap Подключить принтер DPP-250", "tap DPP-250", "tap btnOk", "back");
        phone.exec("paper");
        assertOn("pages.bill.receipt.ReceiptActivity", swipedCardPayment("type vatView 20", "done descView")); // printed, then the e-receipt is offered
        String paper = phone.exec("paper");
        assertHas("DPP-250: Кофе              1  100,00 руб.", paper);
        assertHas("DPP-250: ФН: 9999078900001234", paper);
        assertHas("DPP-250:          Чек терминала", paper);
        // The slip shows the card with its middle digits starred; the auth code is read from the
        // server's newest operation.
        assertHas("DPP-250: Карта: VISA 411111******1111", paper);
        assertHas("DPP-250: Код авторизации: " + lastOp().authCode, paper);
    }

    @Test
    public void dpp250VoidRefundAndReceiptsFromHistory() throws Exception {
        activateAndSetPin(3);
        run("tap btnSettings", "tap Подключить принтер DPP-250", "tap DPP-250", "tap btnOk", "back");
        // Both sales are made on the server, so nothing is printed for them; the paper is read
        // empty again before the void.
        ServerState.Op tea = cardPayment("300", "Чай");
        ServerState.Op juice = cardPayment("120", "Сок");
        phone.exec("paper");
        // Voiding from details on an open shift with a printer returns to the main menu once the
        // refund-of-income receipt is printed.
        assertOn("MainMenuActivity", run("tap btnHistory", "tap Одобренные", "tap Сок", "tap Отменить платёж", "tap Да"));
        assertEquals(ServerState.VOIDED, juice.status);
        String paper = phone.exec("paper");
        assertHas("DPP-250: Возврат прихода", paper);
        assertHas("DPP-250: Сок               1  120,00 руб.", paper);
        assertHas("DPP-250: Чек #3", paper); // the void's own receipt, after the two sales'

        String s = run("tap btnHistory", "tap Одобренные", "tap Чай", "tap Чек", "tap Кассовый чек");
        assertOn("pages.bill.receipt.ReceiptActivity", s);
        // btnPrint reprints the tea payment's income receipt and returns to the main menu.
        assertOn("MainMenuActivity", run("tap btnPrint"));
        paper = phone.exec("paper");
        assertHas("DPP-250: Приход", paper);
        assertHas("DPP-250: Чай               1  300,00 руб.", paper);
        s = run("tap btnHistory", "tap Одобренные", "tap Чай", "tap Чек", "tap Чек терминала");
        assertOn("pages.statistic.PayInfoActivity", s);
        // The terminal slip carries the server's RRN and leaves the details screen open.
        assertHas("DPP-250: RRN: " + tea.rrn, phone.exec("paper"));

        post("/payments/closeShift"); // a payment of a closed shift is refunded, not voided
        s = run("back", "back", "back", "tap btnHistory", "tap Одобренные", "tap Чай", "tap Возврат", "type sumInput 100",
                "type editDesc Брак", "tap btnRun");
        assertOn("MainMenuActivity", s);
        // The cast unboxes paymentId so the call resolves to assertEquals(long, long) rather than
        // the object overload.
        assertEquals(tea.id, (int) lastOp().paymentId);
        paper = phone.exec("paper");
        assertHas("DPP-250: Возврат прихода", paper);
        assertHas("DPP-250: Чай               1  100,00 руб.", paper);
        // Closing the shift moved the number on, so the refund receipt belongs to shift 2.
        assertHas("DPP-250: Смена #2", paper);
    }

    @Test
    public void fiscalRegisterCardReceiptWithSlip() throws Exception {
        withAtol(false);
        run("back");
        // With cash on, the card path goes through Картой at the card or cash question; the wait
        // lets the register print the fiscal receipt.
        String s = swipedCardPayment("done descView", "tap Картой") + run("wait 8000");
        assertHas("msgView TextView \"Чек напечатан\"", s);
        // The fiscal receipt shows the electronic total and the card's last four digits.
        assertHas("Atol: ЭЛЕКТРОННЫМИ = 100,00  карта *1111", phone.exec("paper"));
        s = run("tap OK", "wait 8000");
        assertOn("pages.print2.EcommercePrintActivity", s); // the slip, with the register's receipt sent to the server
        assertHas("msgView TextView \"Чек напечатан\"", s);
        String paper = phone.exec("paper");
        assertHas("Atol: ЧЕК ТЕРМИНАЛА", paper);
        assertHas("Atol: Код авторизации: " + lastOp().authCode, paper);
        // After the slip, the e-receipt screen follows.
        assertOn("pages.bill.receipt.ReceiptActivity", run("tap OK"));
    }

    @Test
    public void fiscalizationRequiredRefusedPrintVoids() throws Exception {
        withAtol(true);
        run("back");
        // Bluetooth stays off for the whole test, so every register print below fails.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false); // the register is out of reach
        String s = run("tap btnPay", "type sumView 150", "type descView Кофе", "done descView", "tap Наличными",
                "type depositAmount 200", "tap btnContinue", "wait 8000");
        assertHas("msgView TextView \"Нет связи с ККТ \\nНе удалось напечатать чек. Проверьте подключение принтера.\"", s);
        // Taken before the retry, so its id can be matched against the refund's paymentId.
        ServerState.Op cash = lastOp();
        s = run("tap Повторить", "wait 8000");
        // A retry fails the same way and offers Повторить again.
        assertHas("btnOk Button \"Повторить\"", s);
        // Cancelling the print with fiscalization required refunds the cash payment in full, with
        // a fixed reason.
        assertOn("MainMenuActivity", run("tap Отмена"));
        ServerState.Op refund = lastOp();
        assertEquals("cashrefund", refund.kind);
        assertEquals(cash.id, (int) refund.paymentId);
        assertEquals(150, refund.amount, 0.001);
        assertEquals("Отказ от фискализации", refund.reason);

        // A card payment refused the same way is voided rather than refunded.
        swipedCardPayment("done descView", "tap Картой");
        s = run("wait 8000");
        assertHas("btnOk Button \"Повторить\"", s);
        assertOn("MainMenuActivity", run("tap Отмена"));
        assertEquals(ServerState.VOIDED, lastOp().status);
        assertEquals("card", lastOp().kind);

        // offline the payment cannot be voided yet: the refusal is answered, not left on the print screen
        s = run("network off", "tap btnPay", "type sumView 150", "type descView Кофе", "done descView", "tap Наличными",
                "type depositAmount 200", "tap btnContinue", "wait 8000", "tap Отмена");
        // The warning names the five-minute window after which an unprinted payment is cancelled.
        assertHas("msgView TextView \"Платёж будет отменён, если чек не будет напечатан в течение 5 минут\"", s);
        assertOn("MainMenuActivity", run("tap OK"));
    }
}
