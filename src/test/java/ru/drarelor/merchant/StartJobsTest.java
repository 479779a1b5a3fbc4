package ru.drarelor.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import ru.drarelor.merchant.stub.phone.Phone;
import ru.drarelor.merchant.stub.server.PaymentServer;

/** Registration, activation, the PIN, help and the catalog, each driven through the phone stand-in from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends JobTest {

    /** Activates with the server stand-in's contract and code, sets the PIN up: the main menu shows. */
    private String activateAndSetPin() throws Exception {
        assertOn("pages.secure.ActivationActivity", boot());
        PaymentServer server = Phone.server();
        assertOn("pages.secure.SetupPinActivity", run("type numDogInput " + server.getContractNumber(),
                "type actCodeInput " + server.getActivationCode(), "tap button1"));
        return run("type pinInput " + PIN, "tap btnTurn");
    }

    @Test
    public void registration() throws Exception {
        assertOn("pages.secure.ActivationActivity", boot());
        // The first submit carries a malformed e-mail, so the form must stay on
        // RegistrationActivity and flag that field.
        String s = run("tap btnRegister", "type edtEmail not-an-email", "type edtPhone +79161234567",
                "type passView secret", "tap btnRegister");
        assertOn("pages.secure.RegistrationActivity", s);
        assertTrue(s, s.contains("error=\"Неверный e-mail\""));

        // nanoTime makes the address differ on each run, so the merchant search below can only
        // match this registration.
        String email = "shop" + System.nanoTime() + "@example.ru";
        // Only the e-mail and password are retyped; the phone number from the first try stays in
        // its field. The password holds & and +, which a form body must escape, and the server's
        // dump shows them back as typed.
        s = run("type edtEmail " + email, "type passView se&cret+1", "tap btnRegister");
        assertTrue(s, s.contains("msgView TextView \"" + RuntimeEnvironment.getApplication().getString(R.string.registration_success) + "\""));
        String sent = phone.exec("server");
        assertTrue(sent, sent.contains(" password=se&cret+1 passwordconfirmation=se&cret+1 phonenumber=+79161234567 "));
        boolean recorded = false;
        // Every merchant row is scanned; any row with this e-mail sets recorded, and later rows
        // cannot clear it.
        for (Map<String, String> m : Phone.server().getState().merchants) {
            recorded |= email.equals(m.get("email"));
        }
        assertTrue("server has no merchant " + email, recorded);
        assertOn("pages.secure.ActivationActivity", run("tap OK"));
    }

    @Test
    public void activation() throws Exception {
        assertOn("pages.secure.ActivationActivity", boot());
        PaymentServer server = Phone.server();
        // For any non-negative code, code % 9000 + 1001 differs from it, since equality would need
        // 1001 to be a multiple of 9000; e.g. 1234 gives 2235 and 9500 gives 1501.
        String s = run("type numDogInput " + server.getContractNumber(),
                "type actCodeInput " + (server.getActivationCode() % 9000 + 1001), "tap button1");
        assertOn("pages.secure.ActivationActivity", s);
        assertTrue(s, s.contains("msgView TextView \"Неверный код активации\""));

        // The count is taken after the failed try, so the +1 below comes from the successful
        // activation alone.
        int devices = server.getState().devices.size();
        // OK closes the error message first; the contract number is still in its field.
        s = run("tap OK", "type actCodeInput " + server.getActivationCode(), "tap button1");
        assertOn("pages.secure.SetupPinActivity", s);
        assertEquals(devices + 1, server.getState().devices.size());
    }

    @Test
    public void pinSetupAndEntry() throws Exception {
        assertOn("MainMenuActivity", activateAndSetPin());

        assertOn("pages.secure.PinActivity", run("restart"));
        // Typed digits fill separate inputs one by one: after "13" the second input holds 3 and
        // the third is still empty.
        String s = run("type pinInput 13");
        assertTrue(s, s.contains("pin2Input NumberInput \"3\"\npin3Input NumberInput \"\""));
        // A wrong PIN keeps PinActivity with its error message, which OK must close before the
        // right PIN is taken.
        s = run("type pinInput 0000");
        assertOn("pages.secure.PinActivity", s);
        assertTrue(s, s.contains("msgView TextView \"Неверный PIN-код\""));
        assertOn("MainMenuActivity", run("tap OK", "type pinInput " + PIN));
    }

    @Test
    public void helpAndAbout() throws Exception {
        activateAndSetPin();
        assertOn("pages.help.HelpActivity", run("tap btnHelp"));
        String s = run("tap rulesMenu");
        assertOn("pages.web.WebBrowserActivity", s);
        assertTrue(s, s.contains("caption TextView \"Правила приёма карт\""));
        // the phone starts the server stand-in on the port of api_uri
        assertTrue(s, s.contains("WebView url=" + RuntimeEnvironment.getApplication().getString(R.string.api_uri) + "/help/rules\n"));

        assertOn("pages.help.HelpActivity", run("back"));
        s = run("tap aboutMenu");
        assertOn("pages.help.AboutAppActivity", s);
        assertTrue(s, s.contains("versionApp TextView \"Версия "));
        assertTrue(s, s.contains("copyrightView TextView \"©"));
    }

    @Test
    public void catalog() throws Exception {
        activateAndSetPin();
        String s = run("tap btnCatalog", "tap btnAdd");
        assertOn("pages.catalog.CatalogActivity", s);
        // Adding with an empty description is refused with a field error, and the counter stays at
        // 0.
        assertTrue(s, s.contains("textDesc EditText \"\" error=\"Введите описание\""));
        assertTrue(s, s.contains("infoView TextView \"Добавлено (0)\""));

        s = run("type textDesc Кофе", "tap btnAdd");
        assertTrue(s, s.contains("- TextView \"Кофе\"") && s.contains("\"Добавлено (1)\""));

        // Tapping a row puts it in the field for editing; adding then replaces it, so Кофе
        // disappears and the count stays at 1.
        s = run("tap Кофе", "type textDesc Чай", "tap btnAdd");
        assertTrue(s, s.contains("- TextView \"Чай\"") && !s.contains("Кофе") && s.contains("\"Добавлено (1)\""));

        // With Сок added there are two rows, and btnDelete#2 picks the second, Чай; the counter
        // then drops from 2 to 1, so it counts the rows shown.
        s = run("type textDesc Сок", "tap btnAdd", "tap btnDelete#2");
        assertTrue(s, s.contains("Удалить описание из каталога?"));
        s = run("tap Да");
        assertFalse(s, s.contains("Чай")); // the newest row first
        assertTrue(s, s.contains("- TextView \"Сок\"") && s.contains("\"Добавлено (1)\""));

        // the row being edited is deleted: the next text is a new row
        s = run("tap Сок", "tap btnDelete", "tap Да", "type textDesc Морс", "tap btnAdd");
        assertTrue(s, s.contains("- TextView \"Морс\"") && s.contains("\"Добавлено (1)\""));
    }

}
