/*
 * Stand-in for Flutter's EventChannel: registers a stream handler under a name on the messenger,
 * which calls onListen with a sink when the Flutter side listens and onCancel when it stops.
 */
package io.flutter.plugin.common;

import app.events.EventSink;

public final class EventChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) messenger.streamHandlers.remove(name);
        else messenger.streamHandlers.put(name, handler);
    }
}
