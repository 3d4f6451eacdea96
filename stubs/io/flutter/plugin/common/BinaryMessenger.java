/*
 * Stand-in for the Flutter engine's binary messenger. No Dart side runs here, so whoever plays the
 * Flutter side (the start example, a test) calls invokeMethod, listen and cancel, and each is
 * handed straight to what the app registered under that channel name.
 */
package io.flutter.plugin.common;

import app.events.EventSink;

import java.util.HashMap;
import java.util.Map;

public final class BinaryMessenger {
    final Map<String, V.n> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    /** A channel with no handler answers notImplemented, as the engine does. */
    public void invokeMethod(String channel, String method, Object arguments, U.k_2 result) {
        V.n handler = methodHandlers.get(channel);
        if (handler == null) {
            result.b();
        } else {
            handler.e(new A.a_2(method, arguments), result);
        }
    }

    public void listen(String channel, Object arguments, EventSink events) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) handler.onListen(arguments, events);
    }

    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) handler.onCancel(arguments);
    }
}
