/*
 * Stand-in for the process-lifecycle owner whose counters and flags are private in the served
 * library: the started and resumed counters, whether pause and stop were sent, and its registry.
 */
package androidx.lifecycle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent;
    public boolean stopSent;
    public final LifecycleRegistry registry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
