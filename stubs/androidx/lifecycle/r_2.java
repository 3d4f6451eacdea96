/*
 * Stand-in for the process-lifecycle owner whose counters and flags are private in the served
 * library: started count a, resumed count b, pause-sent c, stop-sent d, and its registry f.
 */
package androidx.lifecycle;

public class r_2 implements LifecycleOwner {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public final LifecycleRegistry f = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return f;
    }
}
