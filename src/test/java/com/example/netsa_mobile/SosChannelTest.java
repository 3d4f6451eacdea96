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
    private static final String CONTACTS = "[{\"contact_name\":\"Abebe\",\"phone_number\":\"+251 911 000001\"},"
            + "{\"contact_name\":\"Sara\",\"phone_number\":\"+251911000002\"}]";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedStateComesBackInLoadLocalState() {
        FlutterSide flutter = new FlutterSide();
        flutter.call("netsa_sos", "saveContacts", Collections.singletonMap("contactsJson", CONTACTS));
        flutter.call("netsa_sos", "saveLanguage", Collections.singletonMap("language", "Amharic"));
        Map<String, Object> config = new HashMap<>();
        config.put("powerPressCount", 12);
        config.put("customMessage", "Help me");
        assertEquals(Collections.singletonList(null), flutter.call("netsa_sos", "saveConfig", config));

        Map<?, ?> state = (Map<?, ?>) flutter.call("netsa_sos", "loadLocalState", null).get(0);
        assertEquals(CONTACTS, state.get("contactsJson"));
        assertEquals("Amharic", state.get("language"));
        Map<?, ?> saved = (Map<?, ?>) state.get("config");
        assertEquals(7, saved.get("powerPressCount"));
        assertEquals("Help me", saved.get("customMessage"));
        assertEquals(false, ((Map<?, ?>) state.get("status")).get("serviceRunning"));
        assertEquals(List.of("notImplemented"), flutter.call("netsa_sos", "unknownMethod", null));
    }

    @Test
    public void triggerSosAnswersWithTheDispatchAndSendsTheEvent() throws InterruptedException {
        shadowOf(app).grantPermissions("android.permission.SEND_SMS");
        FlutterSide flutter = new FlutterSide();
        Map<String, Object> args = new HashMap<>();
        args.put("contactsJson", CONTACTS);
        args.put("config", Collections.singletonMap("includeLocation", false));
        List<Object> replies = flutter.call("netsa_sos", "triggerSos", args);
        FlutterSide.await(replies);
        Map<?, ?> record = (Map<?, ?>) replies.get(0);
        assertEquals("Manual SOS", record.get("triggerSource"));
        assertEquals(2, record.get("sentCount"));
        assertEquals(List.of(record), flutter.sosEvents);
        Map<?, ?> state = (Map<?, ?>) flutter.call("netsa_sos", "loadLocalState", null).get(0);
        assertEquals(2, ((Map<?, ?>) state.get("lastDispatch")).get("sentCount"));
    }

    @Test
    public void permissionRequestsAreAnsweredFromTheActivityResult() {
        // One activity per request: Android answers a second request at once while one is open.
        FlutterSide flutter = new FlutterSide();
        List<Object> status = flutter.call("netsa_sos", "requestPermissions", null);
        assertTrue(status.isEmpty());
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        flutter.activity.onRequestPermissionsResult(4401, new String[0], new int[0]);
        assertEquals(true, ((Map<?, ?>) status.get(0)).get("fineLocation"));

        flutter = new FlutterSide();
        List<Object> background = flutter.call("netsa_sos", "requestBackgroundLocation", null);
        assertTrue(background.isEmpty());
        shadowOf(app).grantPermissions("android.permission.ACCESS_BACKGROUND_LOCATION");
        flutter.activity.onRequestPermissionsResult(4401, new String[0], new int[0]);
        assertEquals(true, ((Map<?, ?>) background.get(0)).get("backgroundLocation"));

        flutter = new FlutterSide();
        List<Object> mic = flutter.call("netsa_voice", "requestMicPermission", null);
        assertTrue(mic.isEmpty());
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        flutter.activity.onRequestPermissionsResult(4402, new String[0], new int[0]);
        assertEquals(List.of(true), mic);
    }

    @Test
    public void protectionServiceAndScreensAreStarted() {
        FlutterSide flutter = new FlutterSide();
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
        assertEquals("package:com.example.netsa_mobile", shadowOf(app).getNextStartedActivity().getDataString());
        // No settings screen resolves on this device, so nothing opens.
        assertEquals(List.of(false), flutter.call("netsa_sos", "openSystemEmergencySosSettings", null));
    }
}
