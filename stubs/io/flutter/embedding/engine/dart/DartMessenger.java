/*
 * Stand-in for Flutter's DartMessenger, here only its SerialTaskQueue: the executor, the queued
 * tasks and the flag that lets one drain run at a time. DeferredAction mode 4 drains it.
 */
package io.flutter.embedding.engine.dart;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DartMessenger {
    public static final class SerialTaskQueue {
        public final Executor executor;
        public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
        public final AtomicBoolean isRunning = new AtomicBoolean(false);

        public SerialTaskQueue(Executor executor) {
            this.executor = executor;
        }
    }
}
