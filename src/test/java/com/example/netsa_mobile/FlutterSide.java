package com.example.netsa_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Plays the Flutter side of a started MainActivity: calls methods and keeps replies and events. */
final class FlutterSide {
    /** Two trusted contacts as the Flutter side saves them. */
    static final String CONTACTS = "[{\"contact_name\":\"Abebe\",\"phone_number\":\"+251 911 000001\"},"
            + "{\"contact_name\":\"Sara\",\"phone_number\":\"+251911000002\"}]";

    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor();
    final List<Object> sosEvents = new ArrayList<>();
    final List<Object> voiceEvents = new ArrayList<>();

    FlutterSide() {
        messenger.listen("netsa_sos_events", null, sosEvents::add);
        messenger.listen("netsa_voice_events", null, voiceEvents::add);
    }

    /** Calls a method and returns its replies so far ("notImplemented" when it is not implemented). */
    List<Object> call(String channel, String method, Object arguments) {
        List<Object> replies = new ArrayList<>();
        messenger.invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(result);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        return replies;
    }

    /** Idles the main looper until the list holds a value (work on other threads posts there). */
    static void await(List<?> list) throws InterruptedException {
        for (int i = 0; i < 500 && list.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
