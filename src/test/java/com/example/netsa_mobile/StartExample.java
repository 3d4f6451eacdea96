/*
 * Runs MainActivity under Robolectric and plays the Flutter side through the engine's Dart
 * executor, printing every reply and event instead of asserting. Listeners on the two event
 * channels print events, and a series of method calls saves contacts and config, reads state,
 * triggers an SOS, speaks text and calls one unhandled name. Each call's Result decrements pending
 * when answered, and the loop at the end idles the main looper until pending reaches zero or about
 * 5 s pass.
 */
package com.example.netsa_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The start example (README): starts MainActivity under Robolectric, plays the Flutter side
 * through the messenger stand-in and prints every reply and event that comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsHost.class)
public class StartExample {
    /**
     * The number of calls still waiting for a reply; print increments it, and each answer
     * decrements it.
     */
    private int pending;

    private MethodChannel.Result print(String method) {
        pending++;
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                pending--;
                System.out.println(method + " -> " + result);
            }

            @Override
            public void notImplemented() {
                pending--;
                System.out.println(method + " -> notImplemented");
            }
        };
    }

    @Test
    public void run() throws InterruptedException {
        // The phone can send SMS, and the user has let the app do so.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS");
        // setup creates, starts and resumes the activity, which brings up the Flutter engine used
        // below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger flutter = activity.getFlutterEngine().getDartExecutor();
        flutter.listen("netsa_sos_events", null, event -> System.out.println("sos event: " + event));
        flutter.listen("netsa_voice_events", null, event -> System.out.println("voice event: " + event));

        Map<String, Object> contacts = new HashMap<>();
        contacts.put("contactsJson", "[{\"contact_name\":\"Abebe\",\"phone_number\":\"+251911000001\"},"
                + "{\"contact_name\":\"Sara\",\"phone_number\":\"+251911000002\"}]");
        flutter.invokeMethod("netsa_sos", "saveContacts", contacts, print("saveContacts"));
        Map<String, Object> config = new HashMap<>();
        config.put("customMessage", "SOS! Please call me.");
        config.put("includeLocation", false);
        flutter.invokeMethod("netsa_sos", "saveConfig", config, print("saveConfig"));
        flutter.invokeMethod("netsa_sos", "loadLocalState", null, print("loadLocalState"));
        flutter.invokeMethod("netsa_sos", "getStatus", null, print("getStatus"));
        // An empty argument map, so the dispatch uses the contacts and config saved above.
        flutter.invokeMethod("netsa_sos", "triggerSos", new HashMap<>(), print("triggerSos"));
        Map<String, Object> speech = new HashMap<>();
        speech.put("text", "Help is on the way");
        flutter.invokeMethod("netsa_voice", "speakText", speech, print("speakText"));
        // An unhandled name like this is answered through notImplemented, as SosChannelTest's
        // unknownMethod shows.
        flutter.invokeMethod("netsa_sos", "callMe", null, print("callMe"));
        // triggerSos answers from the dispatch thread through the main looper.
        for (int i = 0; i < 500 && pending > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle delivers any events posted after the final reply.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
