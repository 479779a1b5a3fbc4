/*
 * Exercises the payment jobs done inside the app: cash sales, the history by status and day,
 * refunds, voids, e-receipts, settings toggles, PIN change and the inactivity timeout. Most tests
 * seed operations directly on the server with cardPayment or post, drive the phone to them through
 * history, and then read the server's operation map to check what the app sent. Helpers op, last
 * and refundOf look operations up by id, by kind and by the payment they belong to; last and
 * refundOf keep the final match in the map's iteration order. The default time zone is saved per
 * instance and restored after each test because one test changes it.
 */
package ru.drarelor.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ru.drarelor.merchant.stub.phone.Phone;
import ru.drarelor.merchant.stub.server.ServerState;
import ru.drarelor.merchant.utils.scheduler.Killer;

/** The in-app jobs (cash payment, history, refund, void, receipt, settings), through the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends JobTest {

    /**
     * Captured when JUnit creates the test instance, before the test body runs, so it holds the
     * zone in force before refundsFromDetails changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // TimeZone.setDefault is JVM-wide, so without this later tests in the same run would see
        // GMT+03:00.
        TimeZone.setDefault(zone);
    }

    /** The operation the server stand-in holds under that id. */
    private static ServerState.Op op(int id) {
        // Ops are keyed by id; the int is boxed for the lookup, and null comes back when no
        // operation has that id.
        return Phone.server().getState().ops.get(id);
    }

    /** The newest operation of that kind on the server stand-in. */
    private static ServerState.Op last(String kind) {
        ServerState.Op found = null;
        for (ServerState.Op op : Phone.server().getState().ops.values()) {
            // Each match overwrites the previous one, so after cash, card, cash payments the
            // second cash one is returned; null if none matches.
            found = kind.equals(op.kind) ? op : found;
        }
        return found;
    }

    @Test
    public void cashPaymentWithChange() throws Exception {
        activateAndSetPin();
        // Turns cash payments on; the card or cash question below appears only because of this.
        run("tap btnSettings", "tap Оплата наличными", "back");
        String s = run("tap btnPay", "type sumView 150", "type descView Кофе", "done descView");
        assertTrue(s, s.contains("btnTop Button \"Картой\"") && s.contains("btnBottom Button \"Наличными\""));

        // 100 is below the 150 sale, so continue keeps the screen and puts the error on the
        // deposit field instead of making a payment.
        s = run("tap Наличными", "type vatView 20", "type depositAmount 100", "tap btnContinue");
        assertOn("pages.bill.PayQRActivity", s);
        assertTrue(s, s.contains("depositAmount NumberDecimalInput \"100\" error=\"Полученная сумма не может быть меньше суммы платежа\""));

        s = run("type depositAmount 200");
        // Change is deposit minus amount: 200 - 150 = 50, shown with a decimal comma.
        assertTrue(s, s.contains("changeView TextView \"50,00 "));
        // Counted just before continue, so the next check proves that tap made exactly one
        // operation.
        int before = Phone.server().getState().ops.size();
        s = run("tap btnContinue");
        assertOn("pages.print.PrintReceiptActivity", s);
        ServerState.Op op = last("cash");
        assertEquals(before + 1, Phone.server().getState().ops.size());
        assertEquals(150, op.amount, 0.001);
        assertEquals(50, op.change, 0.001);
        assertEquals("Кофе", op.description);
        // vat is an Integer, hence the boxed expected value for the object comparison.
        assertEquals(Integer.valueOf(20), op.vat);
    }

    @Test
    public void historyByStatusDaysAndDetails() throws Exception {
        activateAndSetPin();
        // The tea payment's id is kept for the details caption; the third payment is voided on the
        // server at once, so the approved list must not show it.
        int tea = cardPayment("300", "Чай улун").id;
        cardPayment("120.5", "Сок яблочный");
        post("/payments/void", "Payment", String.valueOf(cardPayment("99", "Вода").id));

        String s = run("tap btnHistory");
        assertOn("PaymentsMenuActivity", s);
        s = run("tap Одобренные");
        assertOn("pages.statistic.PaymentsFragmentStack", s);
        // Lists show the description on the line before its amount; 120.5 is shown as 120,50 with
        // two spaces before руб.
        assertTrue(s, s.contains("\"Чай улун\"\ntextViewAmount TextView \"300,00  руб.\""));
        assertTrue(s, s.contains("\"Сок яблочный\"\ntextViewAmount TextView \"120,50  руб.\"") && !s.contains("Вода"));

        // Pulls the day label starting with За out of the dump, so the same label can be searched
        // for after moving between days.
        String today = s.replaceAll("(?s).*dateView TextView \"(За [^\"]*)\".*", "$1");
        s = run("tap btnPrev");
        // The previous day has no approved payments: the empty message shows, and neither today's
        // label nor the tea payment does.
        assertTrue(s, s.contains("\"Одобренных платежей нет\"") && !s.contains(today) && !s.contains("Чай улун"));
        s = run("tap btnNext");
        assertTrue(s, s.contains(today) && s.contains("\"Чай улун\""));

        s = run("tap btnPrev", "tap btnCalendar");
        assertOn("pages.statistic.calendar.CalendarActivity", s);
        // Taps the current day of the month by its number, which brings the list back to today
        // after btnPrev moved it back.
        s = run("tap " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertOn("pages.statistic.PaymentsFragmentStack", s);
        assertTrue(s, s.contains(today) && s.contains("\"Сок яблочный\""));

        s = run("tap Чай улун");
        assertOn("pages.statistic.PayInfoActivity", s);
        // The caption is the server id after a hash sign, so id 5 shows as #5.
        assertTrue(s, s.contains("caption TextView \"#" + tea + "\""));
        assertTrue(s, s.contains("\"Одобрен\"") && s.contains("\"300,00  руб.\"") && s.contains("\"Чай улун\""));
        // While the shift is open the details offer a void; after closing the shift the same
        // screen offers a refund instead, as refundsFromDetails checks.
        assertTrue(s, s.contains("- Button \"Чек\"") && s.contains("- Button \"Отменить платёж\""));

        // Two backs lead to the status menu, whose Отменённые list holds only the voided payment.
        s = run("back", "back", "tap Отменённые");
        assertTrue(s, s.contains("\"Вода\"") && !s.contains("Чай улун"));
    }

    /** The refund on that path carried the device date in the handset's zone, its plus kept. */
    private void assertZoneSent(String path) {
        String sent = phone.exec("server");
        // The server command lists each request as its path followed by its parameters; the date
        // must end in GMT+03:00, a four-digit year and then the payment parameter, so a plus
        // turned into a space or dropped fails the match.
        assertTrue(sent, sent.matches("(?s).*" + path + " [^\n]* devicedatetime=[^\n]* GMT\\+03:00 \\d{4} payment=.*"));
    }

    @Test
    public void refundsFromDetails() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00")); // as a Moscow handset writes its date: "... GMT+03:00 2026"
        activateAndSetPin();
        int tea = cardPayment("300", "Чай").id;
        // This cash payment is made straight on the server; id parses its number from the JSON
        // answer.
        int juice = id(post("/payments/cashPayment", "Amount", "200", "Description", "Сок"));
        post("/payments/closeShift"); // a payment of a closed shift is refunded, not voided

        String s = run("tap btnHistory", "tap Одобренные", "tap Чай");
        // After the shift closed, the details show Возврат and no void button.
        assertTrue(s, s.contains("- Button \"Возврат\"") && !s.contains("Отменить платёж"));
        // 400 exceeds the 300 payment, so the phone refuses the refund.
        s = run("tap Возврат", "type sumInput 400", "type editDesc Брак", "tap btnRun");
        assertOn("pages.bill.RefundActivity", s);
        assertTrue(s, s.contains("\"Сумма возврата не может превышать сумму платежа\""));
        // Nothing was sent for the refused amount: no operation points at the tea payment.
        assertEquals(null, refundOf(tea));
        // After the error dialog a valid 100 is accepted; the description typed before is kept and
        // becomes the refund's reason.
        s = run("tap OK", "type sumInput 100", "tap btnRun");
        assertOn("pages.print.PrintReceiptActivity", s); // the refund receipt; no printer here
        assertOn("MainMenuActivity", run("tap Отмена"));
        ServerState.Op refund = refundOf(tea);
        assertEquals("refund", refund.kind);
        assertEquals(100, refund.amount, 0.001);
        assertEquals("Брак", refund.reason);
        assertZoneSent("/payments/refund");

        // The Наличные history list is reached only once cash payments are on in settings.
        s = run("tap btnSettings", "tap Оплата наличными", "back", "tap btnHistory", "tap Наличные", "tap Сок");
        assertOn("pages.statistic.PayInfoActivity", s);
        // No amount is typed, so the cash refund takes the whole 200 of the payment.
        s = run("tap Возврат", "type editDesc Не подошёл", "tap btnRun");
        assertOn("pages.print.PrintReceiptActivity", s);
        refund = refundOf(juice);
        assertEquals("cashrefund", refund.kind);
        assertEquals(200, refund.amount, 0.001);
        assertEquals("Не подошёл", refund.reason);
        // Cash refunds go to their own path, checked with the same zone rule.
        assertZoneSent("/payments/refundcashpayment");
    }

    @Test
    public void voidFromDetails() throws Exception {
        activateAndSetPin();
        int tea = cardPayment("300", "Чай").id;
        int juice = cardPayment("120", "Сок").id;
        String s = run("tap btnHistory", "tap Одобренные", "tap Сок", "tap Отменить платёж");
        assertTrue(s, s.contains("msgView TextView \"Отменить платёж?\""));
        assertOn("pages.print.PrintReceiptActivity", run("tap Да")); // the void receipt; no printer here
        // Both payments were on an open shift; only the one voided from details changed status.
        assertEquals(ServerState.VOIDED, op(juice).status);
        assertEquals(ServerState.APPROVED, op(tea).status);
    }

    @Test
    public void receiptBySmsAndEmail() throws Exception {
        activateAndSetPin();
        int tea = cardPayment("300", "Чай").id;
        String s = run("tap btnHistory", "tap Одобренные", "tap Чай", "tap Чек", "tap Кассовый чек");
        assertOn("pages.bill.receipt.ReceiptActivity", s);
        // An email without @ gives a field error on tap, and nothing is stored for the payment.
        s = run("type edtEmail shop.example.ru", "type edtPhone +79161234567", "tap button1");
        assertTrue(s, s.contains("error="));
        assertTrue(op(tea).contacts.isEmpty());
        s = run("type edtEmail buyer@example.ru", "tap button1");
        assertOn("pages.statistic.PayInfoActivity", s);
        // Contacts are stored in EMAIL then SMS order, and the phone number arrives without its
        // leading plus.
        assertEquals(Arrays.asList("EMAIL:buyer@example.ru", "SMS:79161234567"), op(tea).contacts);
        // The details then list the sent contacts joined by a comma and a space.
        assertTrue(s, s.contains("\"EMAIL:buyer@example.ru, SMS:79161234567\""));
    }

    @Test
    public void settingsToggles() throws Exception {
        activateAndSetPin();
        String s = run("tap btnSettings");
        assertOn("pages.settings.SettingsActivity", s);
        // Defaults after activation: cash payments off, description saving on.
        assertTrue(s, s.contains("CheckBox \"Оплата наличными\" unchecked") && s.contains("CheckBox \"Сохранять описания в каталог\" checked"));
        s = run("tap Тип ридера (Ридер Datecs DRD50)"); // only the readers that have a service
        assertTrue(s, s.contains("TextView \"PIN-пад BBPOS WisePad\"") && !s.contains("iMagPay") && !s.contains("Корунд-М"));
        s = run("tap Отмена", "tap Оплата наличными", "back", "tap btnPay", "type sumView 50", "type descView Булочка", "done descView");
        assertTrue(s, s.contains("btnTop Button \"Картой\"") && s.contains("btnBottom Button \"Наличными\""));

        s = run("back", "back", "tap btnSettings");
        // Cash stayed on after leaving settings, and asking for the PIN at start is on by default.
        assertTrue(s, s.contains("CheckBox \"Оплата наличными\" checked") && s.contains("CheckBox \"Запрашивать PIN-код при входе\" checked"));
        // One pass turns all three off; reopening settings shows that the state was kept.
        s = run("tap Оплата наличными", "tap Сохранять описания в каталог", "tap Запрашивать PIN-код при входе", "back", "tap btnSettings");
        assertTrue(s, s.contains("CheckBox \"Оплата наличными\" unchecked") && s.contains("CheckBox \"Сохранять описания в каталог\" unchecked")
                && s.contains("CheckBox \"Запрашивать PIN-код при входе\" unchecked"));
        s = run("back", "tap btnPay", "type sumView 70", "type descView Пирожок", "type vatView 20", "done descView");
        assertOn("pages.reader.CardReaderActivity", s); // no card/cash question

        s = run("back", "back", "tap btnCatalog");
        // Булочка was entered while description saving was on, Пирожок after it was off, so only
        // the first reached the catalog.
        assertTrue(s, s.contains("- TextView \"Булочка\"") && !s.contains("Пирожок"));
    }

    @Test
    public void pinChangeFromSettings() throws Exception {
        activateAndSetPin();
        String s = run("tap btnSettings", "tap Сменить PIN-код");
        assertOn("pages.secure.ChangePinActivity", s);
        // A wrong current PIN is rejected as soon as it is typed, before a new one can be entered.
        s = run("type pinInput 0000");
        assertTrue(s, s.contains("msgView TextView \"Неверный PIN-код\""));
        s = run("tap OK", "type pinInput " + PIN, "type newPinInput 2468", "tap button1");
        assertTrue(s, s.contains("msgView TextView \"PIN-код успешно изменён\""));
        assertOn("MainMenuActivity", run("tap OK"));

        // After restart the PIN screen appears, and the old PIN now fails.
        s = run("restart", "type pinInput " + PIN);
        assertOn("pages.secure.PinActivity", s);
        assertTrue(s, s.contains("msgView TextView \"Неверный PIN-код\""));
        assertOn("MainMenuActivity", run("tap OK", "type pinInput 2468"));
    }

    private static int id(String answer) {
        // Keeps the digits after "Id": with or without a quote, so {"Id":"42",...} and
        // {"Id":42,...} both give 42; an answer without Id is left whole and parseInt throws.
        return Integer.parseInt(answer.replaceAll("(?s).*\"Id\":\"?(\\d+).*", "$1"));
    }

    private static ServerState.Op refundOf(int payment) {
        ServerState.Op found = null;
        for (ServerState.Op op : Phone.server().getState().ops.values()) {
            // paymentId is a boxed Integer; checking null first keeps == from unboxing null, and
            // the last refund found for the payment wins.
            found = op.paymentId != null && op.paymentId == payment ? op : found;
        }
        return found;
    }

    @Test
    public void inactivityReturnsHome() throws Exception {
        activateAndSetPin();
        assertOn("pages.help.HelpActivity", run("tap btnHelp"));
        // nobody has touched the screen for two minutes (Killer reads the last touch against the real clock)
        Killer.touchTime = new Date().getTime() - 2 * 60 * 1000;
        // Letting 61 seconds of phone time pass after backdating the last touch brings the main
        // menu back from the help screen.
        assertOn("MainMenuActivity", run("wait 61000"));
    }
}
