package ru.drarelor.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.drarelor.merchant.geo.LocationService;
import ru.drarelor.merchant.providers.tables.LastLocation;
import ru.drarelor.merchant.stub.phone.Phone;
import ru.drarelor.merchant.stub.server.ServerState;
import ru.drarelor.merchant.utils.bg.bgsign.BgSignTools;

/** The background jobs (settings sync, OFD status, offline payments, queues, update check, location). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends JobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Expected texts come from the app's resources, so they follow any change to the strings.
     */
    private String s(int id) {
        return app.getString(id);
    }

    /** A cash payment from the main menu, up to the receipt screen (VAT asked when the register is in the OFD). */
    private String payCash(String amount, boolean vat) {
        run("tap btnPay", "type sumView " + amount, "type descView Кофе", "done descView", "tap Наличными", "type depositAmount " + amount);
        return run(vat ? "type vatView 20" : "screen", "tap btnContinue");
    }

    @Test
    public void settingsSync() throws Exception {
        activateAndSetPin("features.delayedSignature", "true", "features.fiscalizationRequired", "true", "ofd.status", "1");
        String s = run("tap btnSettings");
        assertTrue(s, s.contains("\"" + s(R.string.delay_signature_enabled) + "\""));

        // printing is mandatory: the register must be set up, and refusing to print voids the payment
        run("tap Оплата наличными", "back");
        s = payCash("150", false);
        assertOn("pages.print2.EcommercePrintActivity", s);
        assertTrue(s, s.contains("msgView TextView \"" + s(R.string.need_config_fr) + "\""));
        // The payment is taken before the cancel, so the refund can be checked against its id.
        ServerState.Op payment = lastOp();
        assertOn("MainMenuActivity", run("tap Отмена"));
        assertEquals("cashrefund", lastOp().kind);
        assertEquals(payment.id, (int) lastOp().paymentId);
    }

    @Test
    public void ofdStatus() throws Exception {
        activateAndSetPin("ofd.status", "1");
        String s = run("tap btnSettings");
        assertTrue(s, s.contains("\"" + s(R.string.ofd_status_not_registered) + "\""));
        assertTrue(s, s.contains("\"" + s(R.string.connect_ecr) + "\""));
        run("tap Оплата наличными", "back");
        // not registered: no receipt from the DPP-250 after the payment
        assertTrue(payCash("150", false).contains("успешно проведён"));
        assertOn("MainMenuActivity", run("tap OK"));

        // With ofd.status 3 the register counts as registered; the app reads the status again only
        // after a restart and PIN.
        server("ofd.status", "3");
        s = run("restart", "type pinInput " + PIN, "tap btnSettings");
        assertTrue(s, s.contains("\"" + s(R.string.ofd_status_registered) + "\""));
        assertTrue(s, s.contains("\"" + s(R.string.connect_dpp250) + "\""));
        run("back");
        // Once registered, VAT is asked for and the receipt screen follows the payment.
        assertOn("pages.print.PrintReceiptActivity", payCash("150", true));
    }

    @Test
    public void updateCheck() throws Exception {
        activateAndSetPin();
        server("update.version", "1.0.1", "update.title", "Версия 1.0.1"); // a patch update of the app's 1.0.0
        assertTrue(run("restart").contains("titleText TextView \"Версия 1.0.1\""));
        // Unlike 1.0.1, a 9.0 version shows the update dialog on the PIN screen at start.
        server("update.version", "9.0", "update.title", "Версия 9.0");
        String s = run("restart");
        assertOn("pages.secure.PinActivity", s);
        assertTrue(s, s.contains("titleText TextView \"Версия 9.0\""));
        // OK on the dialog opens the store page outside the app instead of dismissing the update.
        assertTrue(run("tap OK").contains("outside: Intent { act=android.intent.action.VIEW dat=market:"));
        assertOn("MainMenuActivity", run("type pinInput " + PIN));

        // a critical update: the dialog cannot be dismissed and the PIN leads back to it
        server("update.critical", "true");
        run("back");
        s = run("restart", "back");
        assertTrue(s, s.contains("dialog ru.drarelor.merchant.view.components.dialogs.DialogNonBack"));
        s = run("tap OK", "type pinInput " + PIN);
        assertOn("pages.secure.PinActivity", s);
        assertTrue(s, s.contains("titleText TextView \"Версия 9.0\""));
    }

    @Test
    public void location() throws Exception {
        activateAndSetPin();
        // The short wait gives the location time to be stored before the table is read.
        run("tap btnSettings", "tap Оплата наличными", "back", "location 55.7558 37.6173", "wait 100", "server");
        try (Cursor c = app.getContentResolver().query(LastLocation.getContentUri(app), new String[] {"lat", "lon"}, null, null, null)) {
            assertTrue("no last_location row", c.moveToFirst());
            assertEquals(55.7558, c.getDouble(0), 1e-6);
        }
        payCash("150", true);
        String s = phone.exec("server");
        // The stored coordinates go with the cash payment request as lat and lng.
        assertTrue(s, s.contains("/payments/cashpayment ") && s.contains(" lat=55.7558") && s.contains(" lng=37.6173"));
        // the user leaves the app: the stop LocationService gets ends its process (System.exit), not the phone
        s = run("tap Отмена");
        // Going back until no activity is left makes the app lose its last screen, which ends the
        // location process.
        while (!s.contains("activity -\n")) {
            s = run("back");
        }
        // The 4 s wait covers the service's delay before its process ends.
        s = run("wait 4000");
        assertTrue(s, s.contains("process :location ended") || s.contains("process ru.drarelor.merchant:location ended"));
    }

    @Test
    public void locationServiceRestartedBySystem() {
        // its process died while it ran: the system starts the sticky service again with no intent, and it goes on
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // A null intent is what the system passes on such a restart; the service must neither fail
        // on it nor stop.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }

    @Test
    public void offlineCashPaymentAndRefund() throws Exception {
        activateAndSetPin();
        run("tap btnSettings", "tap Оплата наличными", "back");
        String answer = post("/payments/cashPayment", "Amount", "200", "Description", "Сок");
        // The Id is taken from the JSON answer whether quoted or not: "Id":"42" and "Id":42 both
        // give 42.
        int juice = Integer.parseInt(answer.replaceAll("(?s).*\"Id\":\"?(\\d+).*", "$1"));
        post("/payments/closeShift"); // a payment of a closed shift is refunded, not voided
        run("tap btnHistory", "tap Наличные", "tap Сок", "tap Возврат", "type editDesc Не подошёл");
        // The count before going offline proves later that nothing reached the server while the
        // network was off.
        int before = Phone.server().getState().ops.size();

        // no network: the refund and a payment are kept on the phone
        assertOn("pages.print.PrintReceiptActivity", run("network off", "tap btnRun"));
        run("tap Отмена");
        assertOn("pages.print.PrintReceiptActivity", payCash("150", true));
        String s = run("tap Отмена", "tap btnSettings");
        assertTrue(s, s.contains("btnMode ImageView"));
        // Both queues are counted separately, one payment and one refund here.
        assertTrue(s, s.contains("\"" + s(R.string.app_running_id_emergency_mode) + ".\\nПлатежей в очереди: 1\\nВозвратов в очереди: 1\""));
        s = run("back", "tap btnHistory", "tap Наличные");
        // The queued payment already shows in the history, amount formatted with two spaces before
        // the currency.
        assertTrue(s, s.contains("textViewDescription TextView \"Кофе\"\ntextViewAmount TextView \"150,00  руб.\""));
        run("back", "back");
        assertEquals(before, Phone.server().getState().ops.size());

        // the network is back: BgEmergencyPaymentService uploads both and the app returns to the standard mode
        s = run("network on", "tap btnSettings");
        assertFalse(s, s.contains("btnMode") || s.contains(s(R.string.app_running_id_emergency_mode)));
        String sent = phone.exec("server");
        // The offline refund carries the register time and an offline number along with its
        // payment.
        assertTrue(sent, sent.matches("(?s).*/payments/uploadrefundcashpayment [^\n]* ecrdatetime=\\d+ offlinenum=\\d+ payment=.*"));
        List<ServerState.Op> ops = new ArrayList<>(Phone.server().getState().ops.values());
        // The payment is expected to reach the server before the refund, in the order they were
        // queued.
        assertEquals(before + 2, ops.size());
        ServerState.Op payment = ops.get(before);
        assertTrue(payment.offline && payment.offlineNum != null);
        assertEquals("cash", payment.kind);
        assertEquals("Кофе", payment.description);
        assertEquals(150, payment.amount, 0.001);
        ServerState.Op refund = ops.get(before + 1);
        assertTrue(refund.offline);
        assertEquals("cashrefund", refund.kind);
        assertEquals(juice, (int) refund.paymentId);
        assertEquals("Не подошёл", refund.reason);
    }

    @Test
    public void offlineUploadStartedTwice() throws Exception {
        activateAndSetPin();
        run("tap btnSettings", "tap Оплата наличными", "back");
        // the server is out of reach, the handset online: the payment is kept and BgEmergencyPaymentService retries
        Phone.server().stop();
        payCash("150", true);
        // the network change starts the service again: it uploads the payment and stops, no timer of it left
        run("tap Отмена", "network on", "network off", "wait 130000");
        String s = run("tap btnSettings");
        assertFalse(s, s.contains("btnMode") || s.contains(s(R.string.app_running_id_emergency_mode)));
        assertEquals("cash", lastOp().kind);
    }

    @Test
    public void delayedSignature() throws Exception {
        activateAndSetPin("features.delayedSignature", "true");
        run("tap btnPay", "type sumView 100", "type descView Кофе", "type vatView 20", "done descView",
                "plug", "swipe " + VISA);
        await("pages.reader.ConfirmCardActivity");
        run("tap btnConfirm");
        await("pages.bill.sign.SignatureActivity");
        ServerState.Op op = lastOp();

        // no network once the customer is done: the signature waits on the phone
        String s = run("network off", "tap Продолжить", "tap OK");
        assertTrue(s, s.contains("toast: " + s(R.string.success_put_to_queue)));
        assertEquals(ServerState.SIGN, op.status);
        // Exactly one signature is queued, and it is removed once uploaded.
        assertEquals(1, BgSignTools.getCountSign(app));
        // no receipt offline: past its screen the payment is done, with no way back to the signature
        assertOn("MainMenuActivity", run("tap OK", "tap Отмена"));
        // the network is back: BgSignService uploads it
        run("network on");
        assertEquals(ServerState.APPROVED, op.status);
        // The uploaded signature must carry data, not just change the status.
        assertTrue(op.signLength > 0);
        assertEquals(0, BgSignTools.getCountSign(app));
    }

    @Test
    public void fiscalDataQueue() throws Exception {
        activateAndSetPin("ofd.status", "1");
        // The ATOL 11Ф register replaces the printer, so the fiscal data is produced on the phone.
        run("tap btnSettings", "tap Подключить фискальный регистратор", "tap btnAtol", "tap ATOL 11Ф", "tap OK", "tap Оплата наличными", "back");
        String s = run("tap btnPay", "type sumView 150", "type descView Кофе", "done descView", "tap Наличными",
                "type depositAmount 200", "tap btnContinue");
        assertOn("pages.print2.EcommercePrintActivity", s);
        ServerState.Op payment = lastOp();

        // the network drops while the register prints: the fiscal data waits on the phone
        s = run("network off", "wait 8000");
        assertTrue(s, s.contains("msgView TextView \"Чек напечатан\""));
        s = run("tap OK", "tap btnSettings");
        assertTrue(s, s.contains("\"" + s(R.string.have_fiscal_data) + "1 операции\""));
        // the next PIN entry's failed tries keep it queued once
        s = run("restart", "type pinInput " + PIN, "tap btnSettings");
        assertTrue(s, s.contains("\"" + s(R.string.have_fiscal_data) + "1 операции\""));
        assertNull(payment.fiscal);

        // the next PIN entry starts BgFiscalDataService, which sends it once
        s = run("network on", "server", "restart", "type pinInput " + PIN, "tap btnSettings");
        assertFalse(s, s.contains(s(R.string.have_fiscal_data)));
        // The -1 limit keeps trailing empty parts, so the piece count minus one is the number of
        // requests: one request gives two pieces.
        assertEquals(1, phone.exec("server").toLowerCase().split("/payments/putreceipt ", -1).length - 1);
        assertEquals("1", payment.fiscal.get("num"));
        // The fiscal data carries the 200 deposit, not the 150 amount.
        assertEquals(200.0, payment.fiscal.get("deposit"));
    }
}
