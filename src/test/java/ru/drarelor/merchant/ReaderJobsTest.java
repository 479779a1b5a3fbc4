package ru.drarelor.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.datecs.audioreader.AudioReader;
import com.datecs.audioreader.AudioReaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import ru.drarelor.merchant.stub.phone.Phone;
import ru.drarelor.merchant.stub.server.ServerState;
import ru.drarelor.merchant.utils.scheduler.Killer;
import ru.drarelor.merchant.view.pages.reader.ConfigReaderActivity;

/** The reader jobs: recovery of an unsigned or interrupted payment, DRD50 key loading, the reader test of the intent API. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest extends JobTest {

    /**
     * The recovery prompt the main menu shows after PIN entry while a payment is left unsigned.
     * Tests match it in quotes, as a whole screen text.
     */
    private static final String RECOVER = "Есть незавершённый платёж. Завершить его?";
    /**
     * Server delay for the auth answer, in ms. interruptedChipPayment also sleeps this long in
     * real time, so each interrupted-payment test takes at least 20 s.
     */
    private static final int AUTH_DELAY = 20000;

    /** A chip payment of 100 roubles on the DRD50 up to the signature screen; the server waits for the signature. */
    private ServerState.Op unsignedPayment() {
        run("tap btnPay", "type sumView 100", "type descView Кофе", "type vatView 20", "done descView", "plug", "chip 4111111111111111");
        await("pages.bill.sign.SignatureActivity");
        ServerState.Op op = lastOp();
        assertEquals(ServerState.SIGN, op.status);
        return op;
    }

    /** The phone is restarted and the PIN entered. */
    private String restart() throws Exception {
        // Checking the PIN screen first makes sure the PIN below is typed into PinActivity and not
        // into whatever screen was open before the restart.
        assertOn("pages.secure.PinActivity", run("restart"));
        return run("type pinInput " + PIN);
    }

    @Test
    public void unsignedPaymentFinishedAfterRestart() throws Exception {
        activateAndSetPin();
        ServerState.Op op = unsignedPayment();

        String s = restart();
        assertOn("MainMenuActivity", s);
        assertTrue(s, s.contains("\"" + RECOVER + "\""));
        s = run("tap Да");
        assertOn("pages.bill.sign.SignatureActivity", s);
        assertTrue(s, s.contains("amount TextView \"Платёж на сумму 100,00 руб.\""));
        assertOn("pages.print.PrintReceiptActivity", run("tap Продолжить", "tap OK"));
        assertEquals(ServerState.APPROVED, op.status);

        // signed: nothing is left to finish
        assertFalse(restart().contains(RECOVER));
    }

    @Test
    public void unsignedPaymentDroppedAfterRestart() throws Exception {
        activateAndSetPin();
        ServerState.Op op = unsignedPayment();
        assertTrue(restart().contains(RECOVER));
        assertOn("MainMenuActivity", run("tap Нет"));
        // Saying no leaves the server's op in SIGN. The app cancels nothing itself.
        assertEquals(ServerState.SIGN, op.status); // the server cancels it when the signature times out
        assertFalse(restart().contains(RECOVER));
    }

    /** A chip payment of 100 roubles whose reader is pulled out while the bank's slow answer is awaited. */
    private ServerState.Op interruptedChipPayment() throws Exception {
        ServerState state = server("auth.delay.ms", String.valueOf(AUTH_DELAY)); // the bank is slow to answer the auth
        // Op count taken before paying. The loop below waits for the server to record one more.
        int ops = state.ops.size();
        run("tap btnPay", "type sumView 100", "type descView Кофе", "type vatView 20", "done descView", "plug", "chip 4111111111111111");
        // At most 100 rounds of 200 ms of phone clock. It ends as soon as the server has a new op.
        for (int i = 0; i < 100 && state.ops.size() == ops; i++) {
            phone.exec("wait 200");
        }
        ServerState.Op op = lastOp();
        // Authorized but not approved: the auth answer is still held back by the delay.
        assertEquals(ServerState.AUTHORIZED, op.status);

        // the reader is pulled out while the answer is awaited: it cannot confirm, the app looks the payment up
        run("unplug");
        Thread.sleep(AUTH_DELAY); // the answer comes meanwhile (real time: the phone's "wait" moves only its own clock)
        return op;
    }

    @Test
    public void interruptedChipPaymentFinishedWithSignature() throws Exception {
        activateAndSetPin();
        ServerState.Op op = interruptedChipPayment();
        String s = await("pages.bill.sign.SignatureActivity");
        assertTrue(s, s.contains("amount TextView \"Платёж на сумму 100,00 руб.\""));
        assertOn("pages.print.PrintReceiptActivity", run("tap Продолжить", "tap OK"));
        assertEquals(ServerState.APPROVED, op.status);
        // A non-zero length shows the signature itself reached the server.
        assertTrue(op.signLength > 0);
    }

    @Test
    public void interruptedChipPaymentLookupLeftWithoutNetwork() throws Exception {
        activateAndSetPin();
        interruptedChipPayment();
        // Dropping the network during the lookup keeps the app on the lookup screen with a
        // no-network message.
        String s = run("network off");
        assertOn("pages.bill.sign.CheckNonSignedPaymentActivity", s);
        assertTrue(s, s.contains("infoView TextView \"Нет подключения к сети\""));
        // the cashier has left the lookup: the network's return opens no signature screen
        assertOn("pages.bill.PayQRActivity", run("back", "network on"));
    }

    @Test
    public void drd50KeyLoadingFromSettings() throws Exception {
        activateAndSetPin();
        String s = run("tap btnSettings", "tap Настройка ридера", "unplug");
        assertOn("pages.reader.ConfigReaderActivity", s);
        assertFalse(s, s.contains("btnInit")); // no reader in the jack: nothing to start

        assertTrue(run("plug").contains("btnInit Button"));
        AudioReader reader = AudioReaderManager.getReader(RuntimeEnvironment.getApplication());
        // Versions of the two keys the loading replaces, read before the start. Each must rise by
        // exactly one.
        int emsr = reader.emsrGetKeyInformation(1).version;
        int kek = reader.kmGetKeysInfo().getDeviceKey(2, 0).version;
        phone.exec("tap btnInit");
        // Waits until btnOk shows, which marks the end of the loading.
        s = until("btnOk Button");
        assertTrue(s, s.contains("imgLoadKeys"));
        assertEquals(emsr + 1, reader.emsrGetKeyInformation(1).version);
        assertEquals(kek + 1, reader.kmGetKeysInfo().getDeviceKey(2, 0).version);
        ServerState.Reader registered = Phone.server().getState().readers.get(reader.getSerialNumber());
        // The server holds the version read before loading (emsr), not the new one (emsr + 1).
        assertEquals(String.valueOf(emsr), registered.aesMsKeyVersion);
        assertOn("pages.settings.SettingsActivity", run("tap btnOk"));
    }

    @Test
    public void readerSetupStepsShownAfterRotation() throws Exception {
        activateAndSetPin();
        Bundle saved = new Bundle(); // the screen recreated after the keys were loaded
        saved.putString("state", "keysLoaded");
        // setup(saved) hands the bundle in as saved instance state, so the screen rebuilds the
        // "keysLoaded" step with no reader work.
        ConfigReaderActivity screen = Robolectric.buildActivity(ConfigReaderActivity.class).setup(saved).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgLoadKeys).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnOk).getVisibility());
    }

    @Test
    public void readerTestFromIntentApi() throws Exception {
        activateAndSetPin();
        // Intent API call. SecureCode carries the PIN.
        String open = "call ru.drarelor.OPEN PackageName=shop SecureCode=" + PIN;
        run("plug");
        String s = run(open, "wait 3000");
        // The leading "\n" lets "result -1" match even as the first line. -1 is
        // Activity.RESULT_OK.
        assertTrue(s, ("\n" + s).contains("\nresult -1\n"));

        // no reader in the jack: the test gives up after 15 s
        run("unplug");
        s = run(open);
        assertOn("pages.reader.CardReaderTestActivity", s);
        Killer.touchTime = new Date().getTime() - 60 * 1000; // nobody touched the screen (Killer reads the real clock)
        // 16 s of phone clock, just past the 15 s limit.
        s = run("wait 16000");
        // 0 is Activity.RESULT_CANCELED. The error code has to come back as its own line.
        assertTrue(s, ("\n" + s).contains("\nresult 0\n") && s.contains("\nErrorCode=42\n"));
    }
}
