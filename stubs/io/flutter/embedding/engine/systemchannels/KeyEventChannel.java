/*
 * Stand-in for Flutter's KeyEventChannel, here only its EventResponseHandler: onFrameworkResponse
 * learns whether the framework handled a key.
 */
package io.flutter.embedding.engine.systemchannels;

public final class KeyEventChannel {
    public interface EventResponseHandler {
        void onFrameworkResponse(boolean isEventHandled);
    }
}
