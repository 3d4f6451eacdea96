/*
 * Stand-in for the Flutter messenger's serial task queue: the executor (a), the queued tasks (b)
 * and the flag that lets one drain run at a time (c). DeferredAction mode 4 drains it.
 */
package M;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class h_2 {
    public final Executor a;
    public final ConcurrentLinkedQueue<Runnable> b = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean c = new AtomicBoolean(false);

    public h_2(Executor executor) {
        this.a = executor;
    }
}
