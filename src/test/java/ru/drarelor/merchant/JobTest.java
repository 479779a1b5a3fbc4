package ru.drarelor.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import ru.drarelor.merchant.stub.card.CardSlot;
import ru.drarelor.merchant.stub.phone.Phone;
import ru.drarelor.merchant.stub.server.PaymentServer;
import ru.drarelor.merchant.stub.server.ServerState;

/** What the job tests share: the phone stand-in and its commands, activation with a PIN, the server stand-in. */
public abstract class JobTest {

    /**
     * Prefix of every activity name; assertOn and await take names relative to it.
     */
    protected static final String PKG = "ru.drarelor.merchant.view.";
    /**
     * Set at activation by activateAndSetPin; a test that changes it must type the new one
     * afterwards.
     */
    protected static final String PIN = "1357";
    /** Track 2 of a Visa card the server stand-in approves. */
    protected static final String VISA = ";4111111111111111=49121010000000000?";

    protected Phone phone;
    private Properties saved;

    /** Runs the commands in order; returns what the phone printed, then what the screen shows. */
    protected String run(String... commands) {
        StringBuilder b = new StringBuilder();
        for (String c : commands) {
            String out = phone.exec(c);
            // A command fails the test when any output line starts with "error: "; the prepended
            // newline lets the first line count too.
            assertFalse(c + " -> " + out, ("\n" + out).contains("\nerror: "));
            b.append(out);
        }
        return b + phone.exec("screen");
    }

    /** Lets time pass until the screen shows that text (readers and services answer from their own threads). */
    protected String until(String text) {
        String s = phone.exec("screen");
        // At most 60 waits of 200 ms, so about 12 seconds before the assertion fails.
        for (int i = 0; i < 60 && !s.contains(text); i++) {
            phone.exec("wait 200");
            s = phone.exec("screen");
        }
        assertTrue(s, s.contains(text));
        return s;
    }

    protected String await(String activity) {
        // The trailing newline stops the name from matching a longer activity name that starts
        // with it.
        return until("activity " + PKG + activity + "\n");
    }

    protected static void assertOn(String activity, String screen) {
        // The newlines on both sides mean only a whole activity line matches, not a part of
        // another line.
        assertTrue(screen, ("\n" + screen).contains("\nactivity " + PKG + activity + "\n"));
    }

    /** Starts the phone (and the server stand-in with it); returns what it printed and shows. */
    protected String boot() throws Exception {
        phone = new Phone();
        String out = phone.boot();
        // Kept from the first boot only, so a second boot in a test cannot save settings the test
        // already changed.
        if (saved == null) {
            saved = (Properties) Phone.server().getState().cfg.clone();
        }
        return out + phone.exec("screen");
    }

    /** Sets server stand-in settings for this test (restored after it). */
    protected static ServerState server(String... keyValues) {
        ServerState state = Phone.server().getState();
        // Key, value pairs: the count must be even.
        for (int i = 0; i < keyValues.length; i += 2) {
            state.cfg.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return state;
    }

    @Before
    public void noCard() {
        CardSlot.clear(); // the slot is static: it outlives a test in the same sandbox
        CardSlot.setPlugged(false);
    }

    @After
    public void restoreServer() throws Exception {
        // Null when the test never booted; then there is nothing to restore.
        if (saved != null) {
            Phone.server().listen(PaymentServer.DEFAULT_PORT); // the network may have been left off
            Properties cfg = Phone.server().getState().cfg;
            // Cleared first so keys the test added are dropped, not only the changed ones reset.
            cfg.clear();
            cfg.putAll(saved);
        }
    }

    /** Boots, activates with the server stand-in's contract and code (after those server settings), sets the PIN up. */
    protected String activateAndSetPin(String... serverSettings) throws Exception {
        boot();
        PaymentServer server = Phone.server();
        server(serverSettings);
        run("type numDogInput " + server.getContractNumber(), "type actCodeInput " + server.getActivationCode(), "tap button1");
        String s = run("type pinInput " + PIN, "tap btnTurn");
        assertOn("MainMenuActivity", s);
        return s;
    }

    /** The newest operation the server stand-in recorded. */
    protected static ServerState.Op lastOp() {
        // The last operation in iteration order is taken as the newest; null when there is none.
        ServerState.Op last = null;
        for (ServerState.Op op : Phone.server().getState().ops.values()) {
            last = op;
        }
        return last;
    }

    /** Posts a form to the server stand-in as the device activated last (this test's phone); returns the answer. */
    protected static String post(String path, String... params) throws Exception {
        // The last device in iteration order; a test must activate before posting.
        ServerState.Device d = null;
        for (ServerState.Device x : Phone.server().getState().devices.values()) {
            d = x;
        }
        StringBuilder body = new StringBuilder("Device=" + d.id + "&Hash=" + d.hash);
        for (int i = 0; i < params.length; i += 2) {
            // Only values are URL-encoded, so parameter names must be plain.
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // With output enabled, HttpURLConnection sends a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.api_uri) + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Every post must succeed; a refused request fails the test here.
            assertTrue(answer, answer.contains("\"Status\":\"Success\""));
            return answer;
        }
    }

    /** A card payment approved with the PIN (EMV, no signature) made on the server stand-in as this phone. */
    protected static ServerState.Op cardPayment(String amount, String desc) throws Exception {
        String auth = post("/payments/auth/emv", "Amount", amount, "Description", desc, "Pan", "4111111111111111");
        // The greedy lead takes the last "Id" in the answer, quoted or not; (?s) lets it span
        // lines. Without one, parseInt throws.
        int id = Integer.parseInt(auth.replaceAll("(?s).*\"Id\":\"?(\\d+).*", "$1"));
        // The confirm step turns the authorized payment approved; the assert below checks that.
        post("/emv/confirm", "Payment", String.valueOf(id), "EmvData", "9F3403010000");
        ServerState.Op paid = Phone.server().getState().ops.get(id);
        assertEquals(ServerState.APPROVED, paid.status);
        return paid;
    }

    /** The first shown view of that class in the app's windows. */
    protected static View shownView(Class<? extends View> cls) {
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
        // A hidden view of the class is passed over, but its children are still searched, depth
        // first.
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
