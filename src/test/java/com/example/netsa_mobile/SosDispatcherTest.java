/*
 * Tests SosDispatcher.dispatch against contacts and settings written straight into the
 * "netsa_sos_prefs" preferences, reading the dispatch record from the callback and the sent SMS
 * from ShadowSmsManager. The cases cover a direct send with a maps link when SMS and location are
 * allowed, the composer fallback without SEND_SMS, an empty contact list, and a repeat within 2500
 * ms that returns the stored record without sending. Permissions are granted, and preferences
 * saved, before each dispatch.
 */
package com.example.netsa_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;

import app.common.SosHelpers;
import app.overlay.ui.SosDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** SosDispatcher.dispatch with contacts and settings from preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsHost.class)
public class SosDispatcherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps only the last sent message, so assertions see the SMS to the final contact.
     */
    private final ShadowSmsManager sms = shadowOf(app.getSystemService(SmsManager.class));

    /** Stores contacts and settings as saveContacts and saveConfig do. */
    private void save(String contactsJson, boolean includeLocation) {
        // apply updates the in-memory preferences at once, so the dispatch that follows reads
        // these contacts.
        app.getSharedPreferences("netsa_sos_prefs", 0).edit().putString("contacts_json", contactsJson).apply();
        // Only includeLocation is set; every other setting comes from sosConfigFromMap's handling
        // of a missing key.
        SosHelpers.saveSosConfig(app, SosHelpers.sosConfigFromMap(Collections.singletonMap("includeLocation", includeLocation)));
    }

    private Map<?, ?> dispatch() throws InterruptedException {
        // A thread-safe list, because the callback can run on the dispatch thread rather than the
        // test thread.
        List<Object> results = new CopyOnWriteArrayList<>();
        SosDispatcher.dispatch(app, "Test", results::add, 0);
        FlutterSide.await(results);
        // The first callback value is the dispatch record map.
        return (Map<?, ?>) results.get(0);
    }

    @Test
    public void sendsOneSmsPerContactWithTheMapsLink() throws InterruptedException {
        shadowOf(app).grantPermissions("android.permission.SEND_SMS", "android.permission.ACCESS_FINE_LOCATION");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(9.03);
        fix.setLongitude(38.74);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        save(FlutterSide.CONTACTS, true);

        Map<?, ?> record = dispatch();
        // Latitude and longitude are written with six decimals: 9.03 becomes 9.030000 and 38.74
        // becomes 38.740000.
        String link = "https://maps.google.com/?q=9.030000,38.740000";
        assertEquals(link, record.get("mapsUrl"));
        assertEquals(2, record.get("sentCount"));
        assertEquals("Sent SOS SMS + location to 2 of 2 contact(s).", record.get("statusSummary"));
        assertEquals("+251911000002", sms.getLastSentTextMessageParams().getDestinationAddress());
        // No customMessage was saved, so the body is the default text followed by the link.
        assertEquals("SOS! I need urgent help. Please check my location: " + link,
                sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void withoutSendSmsTheComposerOpens() throws InterruptedException {
        save(FlutterSide.CONTACTS, false);
        Map<?, ?> record = dispatch();
        assertEquals(true, record.get("usedComposerFallback"));
        assertEquals("Opened SMS composer with SOS message.", record.get("statusSummary"));
        // Without SEND_SMS nothing goes through SmsManager.
        assertNull(sms.getLastSentTextMessageParams());
        Intent composer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        // The numbers are joined with commas in saved order, and the first one keeps the spaces it
        // was stored with.
        assertEquals("+251 911 000001,+251911000002", composer.getData().getSchemeSpecificPart());
        assertEquals(record.get("messageBody"), composer.getStringExtra("sms_body"));
    }

    @Test
    public void withNoContactsTheResultSaysSo() throws InterruptedException {
        shadowOf(app).grantPermissions("android.permission.SEND_SMS");
        save("[]", false);
        Map<?, ?> record = dispatch();
        assertEquals("No saved emergency contacts.", record.get("statusSummary"));
        assertEquals("No saved emergency contacts on this device.", record.get("errorMessage"));
        assertEquals(0, record.get("sentCount"));
        // An empty list neither sends nor opens the composer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void repeatWithinTwoAndAHalfSecondsReturnsTheStoredRecord() throws InterruptedException {
        shadowOf(app).grantPermissions("android.permission.SEND_SMS");
        save(FlutterSide.CONTACTS, false);
        dispatch();
        sms.clearLastSentTextMessageParams();
        // 2499 ms after the first dispatch is still inside the 2500 ms repeat window.
        ShadowLooper.idleMainLooper(2499, TimeUnit.MILLISECONDS);
        // Inside the window the stored record is returned unchanged and no SMS is sent.
        assertEquals(SosHelpers.loadLastDispatch(app), dispatch());
        assertNull(sms.getLastSentTextMessageParams());

        // One more millisecond reaches 2500 ms, the window has closed, and a fresh dispatch sends
        // to both contacts again.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(2, dispatch().get("sentCount"));
        assertEquals("+251911000002", sms.getLastSentTextMessageParams().getDestinationAddress());
    }
}
