package com.example.netsa_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SosChannelTest {
    /** Plays the Flutter side's result: keeps each answer, "notImplemented" for b(). */
    static final class Replies implements U.k_2 {
        final List<Object> got = new ArrayList<>();

        @Override
        public void d(Object result) {
            got.add(result);
        }

        @Override
        public void b() {
            got.add("notImplemented");
        }
    }

    @Test
    public void statusAndUnknownMethod() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor();
        Replies replies = new Replies();
        messenger.invokeMethod("netsa_sos", "getStatus", null, replies);
        messenger.invokeMethod("netsa_sos", "noSuchMethod", null, replies);
        assertTrue(((Map<?, ?>) replies.got.get(0)).containsKey("serviceRunning"));
        assertEquals("notImplemented", replies.got.get(1));
    }
}
