package ru.drarelor.merchant;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.drarelor.merchant.stub.phone.Phone;

/**
 * Not a JobTest: a bare Phone, booted straight, must land on activation.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsActivation() throws Exception {
        Phone phone = new Phone();
        phone.boot();
        String screen = phone.exec("screen");
        // The screen dump opens with the activity line, so startsWith pins the current screen.
        assertTrue(screen, screen.startsWith("activity ru.drarelor.merchant.view.pages.secure.ActivationActivity\n"));
    }
}
