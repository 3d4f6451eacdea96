/*
 * Drives the "netsa_sos" and "netsa_voice" method channels through FlutterSide, whose call returns
 * the replies to one invocation as a list, and checks what the app stores, starts and answers.
 * Saved contacts, language and config come back through loadLocalState. triggerSos replies with
 * the dispatch record and also sends that record on the SOS event stream. Permission requests
 * leave the reply list empty until the activity receives onRequestPermissionsResult. Service and
 * screen launches are read back from the intents Robolectric records. Each test builds its own
 * FlutterSide and grants any permission before the call that needs it.
 */
package com.example.netsa_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsHost.class)
public class SosChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedStateComesBackInLoadLocalState() {
        FlutterSide flutter = new FlutterSide();
        flutter.call("netsa_sos", "saveContacts", Collections.singletonMap("contactsJson", FlutterSide.CONTACTS));
        flutter.call("netsa_sos", "saveLanguage", Collections.singletonMap("language", "Amharic"));
        Map<String, Object> config = new HashMap<>();
        config.put("powerPressCount", 12);
        config.put("customMessage", "Help me");
        // saveConfig succeeds with a null value, so the list holds exactly one null.
        assertEquals(Collections.singletonList(null), flutter.call("netsa_sos", "saveConfig", config));

        Map<?, ?> state = (Map<?, ?>) flutter.call("netsa_sos", "loadLocalState", null).get(0);
        assertEquals(FlutterSide.CONTACTS, state.get("contactsJson"));
        assertEquals("Amharic", state.get("language"));
        Map<?, ?> saved = (Map<?, ?>) state.get("config");
        // The stored power-press count is limited: the 12 sent in is read back as 7.
        assertEquals(7, saved.get("powerPressCount"));
        assertEquals("Help me", saved.get("customMessage"));
        // No service was started in this test, so the status reports it as not running.
        assertEquals(false, ((Map<?, ?>) state.get("status")).get("serviceRunning"));
        // A method name the channel does not handle is answered with notImplemented rather than an
        // error.
        assertEquals(List.of("notImplemented"), flutter.call("netsa_sos", "unknownMethod", null));
    }

    @Test
    public void triggerSosAnswersWithTheDispatchAndSendsTheEvent() throws InterruptedException {
        // With SEND_SMS granted the dispatch sends directly; without it the SMS composer opens, as
        // SosDispatcherTest shows.
        shadowOf(app).grantPermissions("android.permission.SEND_SMS");
        FlutterSide flutter = new FlutterSide();
        Map<String, Object> args = new HashMap<>();
        args.put("contactsJson", FlutterSide.CONTACTS);
        args.put("config", Collections.singletonMap("includeLocation", false));
        List<Object> replies = flutter.call("netsa_sos", "triggerSos", args);
        // The reply comes from the dispatch thread, so the list is empty until FlutterSide.await
        // sees it filled.
        FlutterSide.await(replies);
        Map<?, ?> record = (Map<?, ?>) replies.get(0);
        assertEquals("Manual SOS", record.get("triggerSource"));
        // FlutterSide.CONTACTS holds two contacts, and each gets one SMS, giving a count of 2.
        assertEquals(2, record.get("sentCount"));
        assertEquals(List.of(record), flutter.sosEvents);
        Map<?, ?> state = (Map<?, ?>) flutter.call("netsa_sos", "loadLocalState", null).get(0);
        // The dispatch is also persisted, and loadLocalState reports it as lastDispatch.
        assertEquals(2, ((Map<?, ?>) state.get("lastDispatch")).get("sentCount"));
    }

    /** Asks through a new activity, which holds the reply back; then grants and answers the request. */
    private List<Object> askThenGrant(String channel, String method, String permission, int requestCode) {
        FlutterSide flutter = new FlutterSide();
        List<Object> reply = flutter.call(channel, method, null);
        // The reply is held back while the permission dialog is open, so nothing has been answered
        // yet.
        assertTrue(reply.isEmpty());
        shadowOf(app).grantPermissions(permission);
        // The arrays are empty, yet the later assertions expect true, so the answer reflects the
        // permission state granted just above.
        flutter.activity.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        return reply;
    }

    @Test
    public void permissionRequestsAreAnsweredFromTheActivityResult() {
        // One activity per request: Android answers a second request at once while one is open.
        List<Object> status = askThenGrant("netsa_sos", "requestPermissions", "android.permission.ACCESS_FINE_LOCATION", 4401);
        assertEquals(true, ((Map<?, ?>) status.get(0)).get("fineLocation"));
        List<Object> background = askThenGrant("netsa_sos", "requestBackgroundLocation",
                "android.permission.ACCESS_BACKGROUND_LOCATION", 4401);
        assertEquals(true, ((Map<?, ?>) background.get(0)).get("backgroundLocation"));
        List<Object> mic = askThenGrant("netsa_voice", "requestMicPermission", "android.permission.RECORD_AUDIO", 4402);
        // The microphone request answers with a plain boolean, while the location requests answer
        // with a status map.
        assertEquals(List.of(true), mic);
    }

    @Test
    public void protectionServiceAndScreensAreStarted() {
        FlutterSide flutter = new FlutterSide();
        // Starting protection also sets protectionActive in the saved config, which the next
        // assertion reads back.
        assertEquals(List.of(true), flutter.call("netsa_sos", "startProtectionService", null));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SosProtectionService.class.getName(), service.getComponent().getClassName());
        assertEquals(true, ((Map<?, ?>) ((Map<?, ?>) flutter.call("netsa_sos", "loadLocalState", null).get(0))
                .get("config")).get("protectionActive"));
        assertEquals(List.of(true), flutter.call("netsa_sos", "stopProtectionService", null));
        assertEquals(SosProtectionService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        assertEquals(List.of(true), flutter.call("netsa_sos", "launchLockScreenPad", null));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of(true), flutter.call("netsa_sos", "openAccessibilitySettings", null));
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(List.of(true), flutter.call("netsa_sos", "openOverlaySettings", null));
        // The overlay settings intent carries the app's own package URI as its data.
        assertEquals("package:com.example.netsa_mobile", shadowOf(app).getNextStartedActivity().getDataString());
        // No settings screen resolves on this device, so nothing opens.
        assertEquals(List.of(false), flutter.call("netsa_sos", "openSystemEmergencySosSettings", null));
    }
}
