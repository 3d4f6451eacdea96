/*
 * Stand-in for Flutter's event sink: a receives one event for the Flutter side of an event channel.
 */
package app.events;

public interface EventSink {
    void a(Object event);
}
