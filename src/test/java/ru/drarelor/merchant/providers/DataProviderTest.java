/*
 * Writes a payment through PaymentsProvider, reads it back and deletes it, and checks that
 * HashStore keeps the device hash in Settings only in a PIN-encrypted form.
 */
package ru.drarelor.merchant.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.pages.secure.HashStore;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    @Test
    public void paymentIsWrittenAndReadBackThroughProvider() {
        Application app = RuntimeEnvironment.getApplication();
        PaymentsProvider payments = new PaymentsProvider(app);

        // The id goes in as a string and comes back as a number; delete takes the same string, and
        // count returns to 0.
        assertTrue(payments.insert("1234567", "AB12CD", 150.5, "Кофе", null, null, 0, 1));

        assertEquals(1, payments.count());
        PaymentDetail payment = payments.getPayment();
        assertEquals(1234567, (int) payment.id);
        assertEquals(150.5, payment.amount, 0.001);
        assertEquals("Кофе", payment.description);
        assertEquals("AB12CD", payment.authCode);

        assertTrue(payments.delete("1234567"));
        assertEquals(0, payments.count());
    }

    @Test
    public void deviceHashIsEncryptedWithPin() throws Exception {
        String deviceHash = "3f2a9c4b7d1e8a60c5b2f9e4d3a1c0b7";
        // The activity carries the PIN as its Pin extra, so getHash, given only the activity, can
        // recover the plain hash.
        Activity activity = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("Pin", "1234")).create().get();

        HashStore.newHash(activity, deviceHash, "1234");
        String stored = new Settings(activity).getEncryptHash();

        assertNotEquals(deviceHash, stored);
        // check accepts the PIN used for encryption and rejects another one.
        assertTrue(HashStore.check("1234", stored));
        assertFalse(HashStore.check("4321", stored));
        assertEquals(deviceHash, HashStore.getHash(activity));
    }
}
