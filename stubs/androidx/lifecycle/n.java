/*
 * Stand-in for the lifecycle registry whose event-handling member is private in the served
 * library: c(event) moves the state to the event's target state.
 */
package androidx.lifecycle;

public class n {
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;

    public void c(Lifecycle.Event event) {
        state = event.getTargetState();
    }
}
