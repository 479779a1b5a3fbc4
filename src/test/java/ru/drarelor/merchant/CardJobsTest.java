/*
 * Drives card payments end to end through Phone commands and checks both the screens the app shows
 * and the operations the server records. Each test activates and sets the PIN first, may switch
 * the reader type through reader(), then enters the sale with pay() and presents a swiped track or
 * a chip card. Screens are compared as text dumps, so assertions match view ids, widget types and
 * quoted labels exactly. Steps that wait on reader or server threads go through await or until
 * rather than run. Operations are read from the server's state, either by count or as the newest
 * one.
 */
package ru.drarelor.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ru.drarelor.merchant.stub.phone.Phone;
import ru.drarelor.merchant.stub.server.ServerState;

/** The card jobs (readers, card payments, signature, QR payment), driven through the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest extends JobTest {

    /** Picks the reader type in the settings and goes back to the main menu. */
    private void reader(String label) {
        // The settings entry is tapped by its whole label, which shows the reader chosen now, so
        // this works only while the default Datecs DRD50 is still selected; back returns to the
        // main menu for the next step.
        run("tap btnSettings", "tap Тип ридера (Ридер Datecs DRD50)", "tap " + label, "back");
    }

    /** From the main menu to the reader screen with 100 roubles for "Кофе" at 20 % VAT. */
    private String pay() {
        // Cash payments are off by default, so done on the description field leads straight to the
        // reader screen rather than to a card or cash choice; the amount entered here is what
        // later screens show as 100,00 руб.
        String s = run("tap btnPay", "type sumView 100", "type descView Кофе", "type vatView 20", "done descView");
        assertOn("pages.reader.CardReaderActivity", s);
        return s;
    }

    /** The reader's message with the card (its number as the reader gives it, and its track) is not logged. */
    private static void assertReaderCardNotLogged() {
        // Scans every line Robolectric captured from android.util.Log during this test; the
        // failure message is the offending log line itself.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("411111XXXXXX1111"));
        }
    }

    @Test
    public void magstripeOnDrd50DrawnSignature() throws Exception {
        activateAndSetPin();
        pay();
        run("plug", "swipe " + VISA);
        // The reader answers on its own thread, so the confirm screen is awaited rather than read
        // from run's output.
        String s = await("pages.reader.ConfirmCardActivity");
        assertTrue(s, s.contains("cardView TextView \"visa **** 1111\""));
        run("tap btnConfirm");
        s = await("pages.bill.sign.SignatureActivity");
        assertTrue(s, s.contains("amount TextView \"Платёж на сумму 100,00 руб.\""));
        // The operation object is held across later steps; the status check after signing relies
        // on the server updating this same object.
        ServerState.Op op = lastOp();
        // A swiped payment waits on the server in SIGN state and carries the full card number,
        // while the phone showed only the last four digits.
        assertEquals(ServerState.SIGN, op.status);
        assertEquals("4111111111111111", op.pan);
        s = run("tap OK");
        assertTrue(s, s.contains("msgView TextView \"Попросите покупателя")); // nothing drawn yet
        run("sign");
        // Two OKs close the signature flow; the operation becomes APPROVED only after a drawn
        // signature was sent, so its recorded length is positive.
        assertOn("pages.print.PrintReceiptActivity", run("tap OK", "tap OK"));
        assertEquals(ServerState.APPROVED, op.status);
        assertTrue(op.signLength > 0);
    }

    @Test
    public void magstripeOnEmvSwipeCancelledAtSignature() throws Exception {
        activateAndSetPin();
        reader("Ридер BBPOS EMV Swipe");
        pay();
        run("plug", "swipe " + VISA);
        assertTrue(await("pages.reader.ConfirmCardActivity").contains("\"visa **** 1111\""));
        run("tap btnConfirm");
        await("pages.bill.sign.SignatureActivity");
        String s = run("tap Отмена", "tap Да");
        // This message has two spaces before руб., unlike the signature screen, and the match must
        // keep them.
        assertTrue(s, s.contains("msgView TextView \"Платёж на сумму 100,00  руб. отменён\""));
        assertEquals(ServerState.VOIDED, lastOp().status);
        assertOn("MainMenuActivity", run("tap OK"));
        // Run last so the log holds everything from reading, confirming and voiding the swiped
        // card.
        assertReaderCardNotLogged();
    }

    @Test
    public void declinedCard() throws Exception {
        activateAndSetPin();
        // Counted after activation, so only operations made by this payment could change it.
        int ops = Phone.server().getState().ops.size();
        pay();
        // The server declines this track; the confirm screen still comes first, since confirmation
        // precedes authorization.
        run("plug", "swipe ;4000000000000002=49121010000000000?");
        await("pages.reader.ConfirmCardActivity");
        run("tap btnConfirm");
        String s = await("pages.bill.auth.AuthActivity");
        assertTrue(s, s.contains("msgView TextView \"Карта заблокирована\""));
        // A declined authorization leaves no operation on the server.
        assertEquals(ops, Phone.server().getState().ops.size());
    }

    @Test
    public void chipOnDrd50SentWithoutDrawing() throws Exception {
        activateAndSetPin();
        pay();
        run("plug", "chip 4111111111111111");
        // A chip card skips the confirm screen and goes straight to signature, with the EMV
        // application already recorded on the operation.
        await("pages.bill.sign.SignatureActivity");
        ServerState.Op op = lastOp();
        assertEquals("VISA", op.emvApp);
        String s = run("tap Продолжить");
        assertTrue(s, s.contains("Без подписи покупателя платёж будет отменён. Продолжить?"));
        run("network off", "tap OK"); // no network: the app tries again until it is back
        // Restoring the network lets the pending send succeed, and only then does the receipt
        // screen appear.
        assertOn("pages.print.PrintReceiptActivity", run("network on"));
        assertEquals(ServerState.APPROVED, op.status);
    }

    @Test
    public void mirChipOnEmvSwipeWithAppChoiceAndPin() throws Exception {
        activateAndSetPin();
        reader("Ридер BBPOS EMV Swipe");
        pay();
        run("plug", "chip 2200123456789019");
        // This card offers two applications, so the app asks for a choice; both names must appear
        // before MAESTRO is picked.
        String s = until("chooser_description TextView \"Выберите приложение карты\"");
        assertTrue(s, s.contains("\"MIR\"") && s.contains("\"MAESTRO\""));
        run("tap MAESTRO", "tap btnOk");
        until("msgView TextView \"Введите PIN-код карты\"");
        // Here the PIN is typed on the phone, unlike the WisePad case where the pad takes it.
        run("type inputView 1234", "tap OK");
        assertOn("pages.print.PrintReceiptActivity", until("Принтер DPP-250 не подключён")); // OFD registered: the DPP-250 receipt
        ServerState.Op op = lastOp();
        assertEquals(ServerState.APPROVED, op.status);
        // The chosen application, not the first one offered, is what the server records, together
        // with its AID.
        assertEquals("2200123456789019", op.pan);
        assertEquals("MAESTRO", op.emvApp);
        assertEquals("A0000000043060", op.emvAid);
    }

    @Test
    public void pinCancelledOnEmvSwipe() throws Exception {
        activateAndSetPin();
        int ops = Phone.server().getState().ops.size();
        reader("Ридер BBPOS EMV Swipe");
        pay();
        run("plug", "chip 4111111111111111");
        until("msgView TextView \"Введите PIN-код карты\"");
        String s = run("tap Отмена");
        assertTrue(s, s.contains("msgView TextView \"Операция прервана картой\""));
        // Cancelling PIN entry ends the payment before anything reaches the server, so the count
        // is unchanged.
        assertEquals(ops, Phone.server().getState().ops.size());
        assertOn("MainMenuActivity", run("tap OK"));
    }

    @Test
    public void pinTypedAfterEmvSwipeUnplugged() throws Exception {
        activateAndSetPin();
        reader("Ридер BBPOS EMV Swipe");
        pay();
        run("plug", "chip 4111111111111111");
        until("msgView TextView \"Введите PIN-код карты\"");
        String s = run("unplug", "wait 1000", "type inputView 1234", "tap OK"); // the reader is stopped meanwhile
        // Once the reader is gone the typed PIN does not lead to payment: the reader screen
        // returns and shows its reader-not-found view.
        assertOn("pages.reader.CardReaderActivity", s);
        assertTrue(s, s.contains("readerNotFoundIView"));
    }

    @Test
    public void wisePadPairedPaysAndForgotten() throws Exception {
        activateAndSetPin();
        // Choosing the WisePad type turns the reader entry into a connect button that opens the
        // Bluetooth device list.
        String s = run("tap btnSettings", "tap Тип ридера (Ридер Datecs DRD50)", "tap PIN-пад BBPOS WisePad", "tap Подключить ридер");
        assertOn("pages.print2.SetupBluetoothDeviceActivity", s);
        assertTrue(s.contains("name TextView \"WisePad\""));
        assertTrue(run("tap WisePad").contains("msgView TextView \"PIN-пад подключён\""));
        assertTrue(run("tap OK").contains("\"Отключить ридер\""));
        run("back");
        pay();
        run("chip 4111111111111111"); // the PIN is typed on the pad
        assertOn("pages.print.PrintReceiptActivity", until("Принтер DPP-250 не подключён"));
        ServerState.Op op = lastOp();
        assertEquals(ServerState.APPROVED, op.status);
        assertEquals("VISA", op.emvApp);
        // The receipt screen's Отмена leads to the e-receipt screen, and button2 there back to the
        // main menu.
        assertOn("pages.bill.receipt.ReceiptActivity", run("tap Отмена"));
        assertOn("MainMenuActivity", run("tap button2"));
        assertTrue(run("tap btnSettings", "tap Отключить ридер").contains("\"Подключить ридер\""));
        // Same steps as pay(), which cannot be used here because it asserts the reader screen.
        s = run("back", "tap btnPay", "type sumView 100", "type descView Кофе", "type vatView 20", "done descView");
        assertOn("pages.print2.SetupBluetoothDeviceActivity", s); // no pad any more: the reader screen asks for one
        run("tap WisePad", "tap OK", "chip 4111111111111111"); // paired there, the payment goes on
        assertOn("pages.print.PrintReceiptActivity", until("Принтер DPP-250 не подключён"));
    }

}
