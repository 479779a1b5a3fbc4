/*
 * Tests behaviour the app's screens share: passing the Pin extra on to the app's own next screen,
 * handing a child's result back to a calling app, and PinActivity's wrong-PIN path. Each test
 * builds an activity with Robolectric and inspects its shadow's started intents and results.
 */
package ru.drarelor.merchant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.components.fields.IInput;
import ru.drarelor.merchant.view.pages.help.HelpActivity;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.pages.secure.PinActivity;
import ru.drarelor.merchant.view.pages.web.WebBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityBasesTest {

    @Test
    public void pinReachesTheAppsNextScreenButNotAnotherApp() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("Pin", "1234")).setup().get();

        // rulesMenu opens WebBrowserActivity inside the app, and that intent must carry the same
        // Pin.
        help.findViewById(R.id.rulesMenu).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1234", next.getStringExtra("Pin"));

        // An intent viewing another app's page gets no Pin added.
        help.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.drarelor.merchant")));
        assertNull(shadowOf(help).getNextStartedActivity().getStringExtra("Pin"));
    }

    @Test
    public void screenStartedByCallingAppHandsItsResultBack() {
        // The packageName extra marks HelpActivity as started by another app, which makes it pass
        // a child's result on.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("packageName", "com.example.shop"))
                .setup().get();
        Intent started = new Intent(help, WebBrowserActivity.class);
        help.startActivityForResult(started, 100);

        // The child's result arrives as if WebBrowserActivity had ended with success and a
        // paymentId.
        shadowOf(help).receiveResult(shadowOf(help).getNextStartedActivityForResult().intent, APIResult.success.code,
                new Intent().putExtra("paymentId", "42"));

        // HelpActivity then finishes with the same code and data for the calling app.
        assertTrue(help.isFinishing());
        assertEquals(APIResult.success.code, shadowOf(help).getResultCode());
        assertEquals("42", shadowOf(help).getResultIntent().getStringExtra("paymentId"));
    }

    @Test
    public void wrongPinKeepsThePinScreenAndShowsTheError() throws Exception {
        Activity seed = Robolectric.buildActivity(Activity.class).create().get();
        // A stored device hash and its copy encrypted under 1234 give PinActivity a PIN to compare
        // against.
        new Settings(seed).setUp(Settings.Key.Hash, "device-hash");
        HashStore.newHash(seed, "device-hash", "1234");

        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        ((IInput) pin.findViewById(R.id.pinInput)).setValue("9999");
        pin.findViewById(R.id.button1).performClick();
        // The click's work is posted, so the main looper must run before the error dialog can be
        // checked.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(pin.getString(R.string.current_code_wrong), ((TextView) dialog.findViewById(R.id.msgView)).getText().toString());
        assertFalse(pin.isFinishing());
        // No screen is started and PinActivity stays open after the wrong PIN.
        assertNull(shadowOf(pin).getNextStartedActivity());
    }
}
