/*
 * Stand-in for Flutter's BasicMessageChannel, here only its Reply: reply receives the Flutter
 * side's answer to a message.
 */
package io.flutter.plugin.common;

public final class BasicMessageChannel {
    public interface Reply<T> {
        void reply(T reply);
    }
}
