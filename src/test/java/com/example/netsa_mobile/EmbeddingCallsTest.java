/*
 * Exercises four pieces on Robolectric: the overlay window tracker's attach and detach bookkeeping
 * and locking, the serial task queue driven by DeferredAction, the web view's close broadcast, and
 * the key-event reply parser reached through SosChannelHandler. Each test builds its own objects
 * and collects callbacks into plain lists, which it compares afterwards.
 */
package com.example.netsa_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.collect.WindowState;
import app.layout.Result;
import app.layout.ResultCallback;
import app.overlay.OverlayHost;
import app.overlay.OverlayWindowTracker;
import app.overlay.ui.DeferredAction;
import app.overlay.ui.SosChannelHandler;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugins.urllauncher.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class EmbeddingCallsTest {
    @Test
    public void overlayTrackerReplaysTheLastLayoutAndUnregistersAfterTheLastDetach() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OverlayHost host = new OverlayHost();
        OverlayWindowTracker tracker = new OverlayWindowTracker(host);
        List<Object> firstResults = new ArrayList<>();
        List<Object> secondResults = new ArrayList<>();
        ResultCallback first = firstResults::add;
        ResultCallback second = secondResults::add;

        tracker.attach(activity, null, first);
        assertTrue(host.registered.containsKey(activity));
        Result layout = new Result(WindowState.instance);
        // Delivers a layout through the host's callback, which stores it on each entry for this
        // activity and forwards it to the first callback.
        host.callback.accept(activity, layout);
        assertEquals(List.of(layout), firstResults);
        // A second attach for the same activity gets the stored layout replayed at once, without a
        // new delivery from the host.
        tracker.attach(activity, null, second);
        assertEquals(List.of(layout), secondResults);

        tracker.detach(first);
        // One entry is still attached, so the activity stays registered.
        assertTrue(host.registered.containsKey(activity));
        // Holding the tracker's static lock on the test thread makes the second detach block,
        // which proves that detach takes the same lock.
        OverlayWindowTracker.lock.lock();
        Thread detaching = new Thread(() -> tracker.detach(second));
        detaching.start();
        // Waits at most 300 ms; the thread should still be alive because it cannot get the lock.
        detaching.join(300);
        assertTrue("detach waits for the lock that attach takes", detaching.isAlive());
        OverlayWindowTracker.lock.unlock();
        detaching.join();
        assertFalse(host.registered.containsKey(activity));

        List<Object> failed = new ArrayList<>();
        // With a null host, attach still answers the callback, with a Result whose state is the
        // shared empty WindowState.
        new OverlayWindowTracker(null).attach(activity, null, failed::add);
        assertSame(WindowState.instance, ((Result) failed.get(0)).state);
    }

    @Test
    public void serialQueueRunsOneTaskPerPassUntilEmpty() {
        List<Runnable> posted = new ArrayList<>();
        DartMessenger.SerialTaskQueue queue = new DartMessenger.SerialTaskQueue(posted::add);
        List<String> ran = new ArrayList<>();
        for (String name : new String[] {"a", "b", "c"}) queue.queue.add(() -> ran.add(name));

        // While isRunning is set, a pass runs nothing, so two passes never drain the queue at the
        // same time.
        queue.isRunning.set(true);
        new DeferredAction(4, queue).run();
        assertTrue(ran.isEmpty());
        queue.isRunning.set(false);

        // Each pass runs one task and, while tasks remain, posts a new pass into the list. The
        // loop plays the executor, so three tasks take three passes.
        Runnable pass = new DeferredAction(4, queue);
        int passes = 0;
        while (pass != null) {
            pass.run();
            passes++;
            pass = posted.isEmpty() ? null : posted.remove(0);
        }
        assertEquals(List.of("a", "b", "c"), ran);
        assertEquals(3, passes);
    }

    @Test
    public void closeActionBroadcastFinishesTheWebView() {
        WebViewActivity webView = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // setPackage keeps the broadcast inside this app; idling the main looper then delivers it
        // to the activity's receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("close action").setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.isFinishing());
    }

    @Test
    public void keyEventReplyPassesTheHandledFlagOrFalse() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        // The handler feeds reply's verdict into the list: true only when handled is a JSON true,
        // false for a non-boolean value or a null object.
        SosChannelHandler reply = new SosChannelHandler(new SosChannelHandler((KeyEventChannel.EventResponseHandler) handled::add));
        reply.reply(new JSONObject("{\"handled\":true}"));
        reply.reply(new JSONObject("{\"handled\":\"maybe\"}"));
        reply.reply(null);
        assertEquals(List.of(true, false, false), handled);
    }
}
