package ru.drarelor.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import ru.drarelor.merchant.providers.tables.LastLocation;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureView;
import ru.drarelor.merchant.stub.phone.Phone;
import ru.drarelor.merchant.stub.server.PaymentServer;
import ru.drarelor.merchant.stub.server.ServerState;

/** The background jobs of issue 10 (settings sync, OFD status, offline payments, queues, update check, location). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private static final String PKG = "ru.drarelor.merchant.view.";
    private static final String PIN = "1357";

    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    private Properties saved;

    /** Runs the commands in order; returns what the phone printed and then what the screen shows. */
    private String run(String... commands) {
        StringBuilder b = new StringBuilder();
        for (String c : commands) {
            String out = phone.exec(c);
            assertFalse(c + " -> " + out, ("\n" + out).contains("\nerror: "));
            b.append(out);
        }
        String s = b + phone.exec("screen");
        System.out.println(String.join(" | ", commands) + "\n" + s);
        return s;
    }

    private static void assertOn(String activity, String screen) {
        assertTrue(screen, screen.contains("activity " + PKG + activity + "\n"));
    }

    private String s(int id) {
        return app.getString(id);
    }

    /** Sets server stand-in settings for this test (restored after it). */
    private ServerState server(String... keyValues) {
        ServerState state = Phone.server().getState();
        for (int i = 0; i < keyValues.length; i += 2) {
            state.cfg.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return state;
    }

    private String boot() throws Exception {
        phone = new Phone();
        String out = phone.boot();
        if (saved == null) {
            saved = (Properties) Phone.server().getState().cfg.clone();
        }
        return out + phone.exec("screen");
    }

    /** Activates with the server stand-in's contract and code, sets the PIN up: the main menu shows. */
    private String activateAndSetPin() throws Exception {
        boot();
        PaymentServer server = Phone.server();
        run("type numDogInput " + server.getContractNumber(), "type actCodeInput " + server.getActivationCode(), "tap button1");
        String s = run("type pinInput " + PIN, "tap btnTurn");
        assertOn("MainMenuActivity", s);
        return s;
    }

    /** A cash payment from the main menu, up to the receipt screen (VAT asked when the register is in the OFD). */
    private String payCash(String amount, boolean vat) {
        run("tap btnPay", "type sumView " + amount, "type descView Кофе", "done descView", "tap Наличными", "type depositAmount " + amount);
        return run(vat ? "type vatView 20" : "screen", "tap btnContinue");
    }

    private ServerState.Op lastOp() {
        ServerState.Op last = null;
        for (ServerState.Op op : Phone.server().getState().ops.values()) {
            last = op;
        }
        return last;
    }

    @After
    public void restoreServer() throws Exception {
        if (saved != null) {
            Properties cfg = Phone.server().getState().cfg;
            cfg.clear();
            cfg.putAll(saved);
        }
    }

    @Test
    public void settingsSync() throws Exception {
        boot();
        server("features.delayedSignature", "true", "features.fiscalizationRequired", "true", "ofd.status", "1");
        activateAndSetPin();
        String s = run("tap btnSettings");
        assertTrue(s, s.contains("\"" + s(R.string.delay_signature_enabled) + "\""));

        // printing is mandatory: the register must be set up, and refusing to print voids the payment
        run("tap Оплата наличными", "back");
        s = payCash("150", false);
        assertOn("pages.print2.EcommercePrintActivity", s);
        assertTrue(s, s.contains("msgView TextView \"" + s(R.string.need_config_fr) + "\""));
        ServerState.Op payment = lastOp();
        assertOn("MainMenuActivity", run("tap Отмена"));
        assertEquals("cashrefund", lastOp().kind);
        assertEquals(payment.id, (int) lastOp().paymentId);
    }

    @Test
    public void ofdStatus() throws Exception {
        boot();
        server("ofd.status", "1");
        activateAndSetPin();
        String s = run("tap btnSettings");
        assertTrue(s, s.contains("\"" + s(R.string.ofd_status_not_registered) + "\""));
        assertTrue(s, s.contains("\"" + s(R.string.connect_ecr) + "\""));
        run("tap Оплата наличными", "back");
        // not registered: no receipt from the DPP-250 after the payment
        assertTrue(payCash("150", false).contains("успешно проведён"));
        assertOn("MainMenuActivity", run("tap OK"));

        server("ofd.status", "3");
        boot();
        s = run("type pinInput " + PIN, "tap btnSettings");
        assertTrue(s, s.contains("\"" + s(R.string.ofd_status_registered) + "\""));
        assertTrue(s, s.contains("\"" + s(R.string.connect_dpp250) + "\""));
        run("back");
        assertOn("pages.print.PrintReceiptActivity", payCash("150", true));
    }

    @Test
    public void updateCheck() throws Exception {
        activateAndSetPin();
        server("update.version", "9.0", "update.title", "Версия 9.0");
        String s = boot();
        assertOn("pages.secure.PinActivity", s);
        assertTrue(s, s.contains("titleText TextView \"Версия 9.0\""));
        assertTrue(run("tap OK").contains("outside: Intent { act=android.intent.action.VIEW dat=market:"));
        assertOn("MainMenuActivity", run("type pinInput " + PIN));

        // a critical update: the dialog cannot be dismissed and the PIN leads back to it
        server("update.critical", "true");
        s = run("back");
        System.out.println("CRITICAL " + boot());
        s = run("back");
        assertTrue(s, s.contains("dialog ru.drarelor.merchant.view.components.dialogs.DialogNonBack"));
        s = run("tap OK", "type pinInput " + PIN);
        assertOn("pages.secure.PinActivity", s);
        assertTrue(s, s.contains("titleText TextView \"Версия 9.0\""));
    }

    @Test
    public void location() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        activateAndSetPin();
        run("tap btnSettings", "tap Оплата наличными", "back");

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.7558);
        fix.setLongitude(37.6173);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        run("wait 100");
        try (Cursor c = app.getContentResolver().query(LastLocation.getContentUri(app), new String[] {"lat", "lon"}, null, null, null)) {
            assertTrue("no last_location row", c.moveToFirst());
            assertEquals(55.7558, c.getDouble(0), 1e-6);
        }
        payCash("150", true);
        assertEquals(55.7558, Double.parseDouble(lastOp().lat), 1e-6);
        assertEquals(37.6173, Double.parseDouble(lastOp().lng), 1e-6);
        // the user leaves the app: the stop LocationService gets ends its process (System.exit), not the phone
        String s = run("tap Отмена");
        while (!s.contains("activity -\n")) {
            s = run("back");
        }
        s = run("wait 4000");
        assertTrue(s, s.contains("process :location ended") || s.contains("process ru.drarelor.merchant:location ended"));
    }
}
