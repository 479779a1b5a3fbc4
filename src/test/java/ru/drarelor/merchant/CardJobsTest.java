package ru.drarelor.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.drarelor.merchant.stub.card.CardSlot;
import ru.drarelor.merchant.stub.phone.Phone;
import ru.drarelor.merchant.stub.server.PaymentServer;
import ru.drarelor.merchant.stub.server.ServerState;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureView;

/** The card jobs of issue 8 (readers, card payments, signature, QR payment), driven through the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    private static final String PKG = "ru.drarelor.merchant.view.";
    private static final String PIN = "1357";
    private static final String VISA = ";4111111111111111=49121010000000000?";

    private Phone phone;

    @Before
    public void noCard() {
        CardSlot.clear(); // the slot is static: it outlives a test in the same sandbox
        CardSlot.setPlugged(false);
    }

    /** Runs the commands in order; returns what the screen shows after them. */
    private String run(String... commands) {
        for (String c : commands) {
            String out = phone.exec(c);
            assertFalse(c + " -> " + out, ("\n" + out).contains("\nerror: "));
        }
        return phone.exec("screen");
    }

    /** Lets time pass until the screen shows that text (the reader answers from its own threads). */
    private String until(String text) {
        String s = phone.exec("screen");
        for (int i = 0; i < 60 && !s.contains(text); i++) {
            phone.exec("wait 200");
            s = phone.exec("screen");
        }
        assertTrue(s, s.contains(text));
        return s;
    }

    private String await(String activity) {
        return until("activity " + PKG + activity + "\n");
    }

    private static void assertOn(String activity, String screen) {
        assertTrue(screen, screen.startsWith("activity " + PKG + activity + "\n"));
    }

    /** Activates with the server stand-in's contract and code, sets the PIN up: the main menu shows. */
    private String activateAndSetPin() throws Exception {
        phone = new Phone();
        phone.boot();
        PaymentServer server = Phone.server();
        run("type numDogInput " + server.getContractNumber(), "type actCodeInput " + server.getActivationCode(), "tap button1");
        String s = run("type pinInput " + PIN, "tap btnTurn");
        assertOn("MainMenuActivity", s);
        return s;
    }

    /** Picks the reader type in the settings and goes back to the main menu. */
    private void reader(String label) {
        run("tap btnSettings", "tap Тип ридера (Ридер Datecs DRD50)", "tap " + label, "back");
    }

    /** From the main menu to the reader screen with 100 roubles for "Кофе" at 20 % VAT. */
    private String pay() {
        String s = run("tap btnPay", "type sumView 100", "type descView Кофе", "type vatView 20", "done descView");
        assertOn("pages.reader.CardReaderActivity", s);
        return s;
    }

    /** The newest operation the server stand-in recorded. */
    private static ServerState.Op lastOp() {
        ServerState.Op last = null;
        for (ServerState.Op op : Phone.server().getState().ops.values()) {
            last = op;
        }
        return last;
    }

    @Test
    public void magstripeOnDrd50DrawnSignature() throws Exception {
        activateAndSetPin();
        pay();
        run("plug", "swipe " + VISA);
        String s = await("pages.reader.ConfirmCardActivity");
        assertTrue(s, s.contains("cardView TextView \"visa **** 1111\""));
        run("tap btnConfirm");
        s = await("pages.bill.sign.SignatureActivity");
        assertTrue(s, s.contains("amount TextView \"Платёж на сумму 100,00 руб.\""));
        ServerState.Op op = lastOp();
        assertEquals(ServerState.SIGN, op.status);
        assertEquals("4111111111111111", op.pan);
        s = run("tap OK");
        assertTrue(s, s.contains("msgView TextView \"Попросите покупателя")); // nothing drawn yet
        draw();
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
        assertTrue(s, s.contains("msgView TextView \"Платёж на сумму 100,00  руб. отменён\""));
        assertEquals(ServerState.VOIDED, lastOp().status);
        assertOn("MainMenuActivity", run("tap OK"));
    }

    @Test
    public void declinedCard() throws Exception {
        activateAndSetPin();
        int ops = Phone.server().getState().ops.size();
        pay();
        run("plug", "swipe ;4000000000000002=49121010000000000?");
        await("pages.reader.ConfirmCardActivity");
        run("tap btnConfirm");
        String s = await("pages.bill.auth.AuthActivity");
        assertTrue(s, s.contains("msgView TextView \"Карта заблокирована\""));
        assertEquals(ops, Phone.server().getState().ops.size());
    }

    @Test
    public void chipOnDrd50SentWithoutDrawing() throws Exception {
        activateAndSetPin();
        pay();
        run("plug", "chip 4111111111111111");
        await("pages.bill.sign.SignatureActivity");
        ServerState.Op op = lastOp();
        assertEquals("VISA", op.emvApp);
        String s = run("tap Продолжить");
        assertTrue(s, s.contains("Без подписи покупателя платёж будет отменён. Продолжить?"));
        assertOn("pages.print.PrintReceiptActivity", run("tap OK"));
        assertEquals(ServerState.APPROVED, op.status);
    }

    /** The customer's finger across the signature field. */
    private static void draw() {
        View v = shownView(SignatureView.class);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 20, 0));
    }

    /** The first shown view of that class in the app's windows. */
    private static View shownView(Class<? extends View> cls) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View found = find(wm.getRootView(name), cls);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    private static View find(View v, Class<? extends View> cls) {
        if (cls.isInstance(v) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
