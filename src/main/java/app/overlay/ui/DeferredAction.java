/*
 * Runs one small action, chosen by mode, against an untyped payload that each case casts to the
 * type it needs; a payload of the wrong type for its mode throws ClassCastException. Modes 0 and 1
 * clear a LockPadView trail, 2 hands a message to a static callback slot, 3 finishes an activity,
 * 4 drains a task queue, and the rest act on other components.
 */
package app.overlay.ui;

import android.app.Activity;

import com.example.netsa_mobile.SosLockPadActivity;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Multi-purpose deferred task; [mode] selects the action run on [payload]. */
public final class DeferredAction implements Runnable {
    public final int mode;
    public final Object payload;

    public DeferredAction(int mode, Object payload) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                LockPadView view = (LockPadView) payload;
                view.points.clear();
                view.path.reset();
                view.invalidate();
                return;
            // Modes 0 and 1 do the same clearing. LockPadView posts whichever matches its own
            // mode, 350 ms after a gesture ends.
            case 1:
                ((LockPadView) payload).points.clear();
                ((LockPadView) payload).path.reset();
                ((LockPadView) payload).invalidate();
                return;
            case 2:
                Object message = payload;
                io.flutter.plugin.common.EventChannel.EventSink slot = MainHandler.pendingCallback;
                // The message is dropped when no callback is registered.
                if (slot != null) slot.success(message);
                return;
            case 3:
                Activity activity = (SosLockPadActivity) payload;
                // The isFinishing check avoids a second finish call while the activity is already
                // closing.
                if (!activity.isFinishing()) activity.finish();
                return;
            case 4:
                DartMessenger.SerialTaskQueue self = (DartMessenger.SerialTaskQueue) payload;
                Executor executor = self.executor;
                ConcurrentLinkedQueue<Runnable> queue = self.queue;
                AtomicBoolean running = self.isRunning;
                // The flag lets only one run at a time poll the queue; a run that loses the race
                // returns at once. The winner runs one task and re-posts itself while items
                // remain, so three queued tasks run in three separate executor passes.
                if (!running.compareAndSet(false, true)) return;
                try {
                    Runnable next = queue.poll();
                    if (next != null) next.run();
                } finally {
                    running.set(false);
                    if (!queue.isEmpty()) {
                        executor.execute(new DeferredAction(4, self));
                    }
                }
                return;
            case 5:
                ((FlutterLoader.InitTask) payload).loader.flutterJNI.prefetchDefaultFontManager();
                return;
            case 6:
                androidx.lifecycle.ProcessLifecycleOwner block = (androidx.lifecycle.ProcessLifecycleOwner) payload;
                androidx.lifecycle.LifecycleRegistry registry = block.registry;
                // ON_PAUSE is dispatched only when no activity is resumed, and ON_STOP only when
                // none is started and the pause has been sent, either just now or earlier.
                if (block.resumedCounter == 0) {
                    block.pauseSent = true;
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
                }
                if (block.startedCounter == 0 && block.pauseSent) {
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                    block.stopSent = true;
                }
                return;
            default:
                ((io.flutter.plugin.platform.PlatformViewsController) payload).finishFrame(false);
                return;
        }
    }
}
