/*
 * Wraps one call to SosDispatcher.dispatchSos as a Runnable for the single-thread dispatch
 * executor, so dispatches run one after another off the caller's thread. It takes a partial wake
 * lock with a timeout before dispatching and releases it on both the normal and the failing path.
 * The result map goes to the optional callback only when the dispatch succeeds.
 */
package app.overlay.ui;

import android.content.Context;
import android.os.PowerManager;

import app.common.SosHelpers;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Runs one SOS dispatch while holding a partial wake lock, then hands the result to the callback.
 */
public final class SosDispatchTask implements Runnable {

    public final Context appContext;

    public final Context sourceContext;

    public final String triggerSource;

    public final List contacts;

    public final SosNativeConfig settings;

    public final Function1 callback;

    /**
     * Null contacts or settings make dispatchSos load them from preferences; a null callback means
     * nobody receives the result here.
     */
    public SosDispatchTask(Context appContext, Context sourceContext, String triggerSource, List contacts, SosNativeConfig settings, Function1 callback) {
        this.appContext = appContext;
        this.sourceContext = sourceContext;
        this.triggerSource = triggerSource;
        this.contacts = contacts;
        this.settings = settings;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context sourceContext = this.sourceContext;
        List contacts = this.contacts;
        SosNativeConfig settings = this.settings;
        ExecutorService executor = SosDispatcher.dispatchExecutor;
        Context appContext = this.appContext;
        Intrinsics.checkNotNull(appContext);
        String triggerSource = this.triggerSource;
        Intrinsics.checkNotNullParameter(triggerSource, "triggerSource");
        Object powerService = appContext.getSystemService(Context.POWER_SERVICE);
        PowerManager pm = powerService instanceof PowerManager ? (PowerManager) powerService : null;
        // A missing power service just skips the wake lock, and the dispatch still runs.
        PowerManager.WakeLock wl = pm != null ? pm.newWakeLock(1, "netsa:sos_dispatch") : null;
        if (wl != null) {
            try {
                // The 15 s timeout releases the lock by itself if release is never reached; an
                // acquire failure is wrapped and dropped rather than aborting the dispatch.
                wl.acquire(15_000L);
            } catch (Throwable acquireError) {
                SosHelpers.wrapException(acquireError);
            }
        }
        Map result;
        try {
            result = SosDispatcher.dispatchSos(appContext, sourceContext, triggerSource, contacts, settings);
        } catch (Throwable dispatchError) {
            // The lock is released before rethrowing, so a failed dispatch doesn't keep the CPU
            // awake until the timeout; the callback is skipped on this path.
            if (wl != null) {
                try {
                    if (wl.isHeld()) {
                        wl.release();
                    }
                } catch (Throwable releaseError) {
                    SosHelpers.wrapException(releaseError);
                }
            }
            throw dispatchError;
        }
        try {
            // The isHeld check covers a lock that already timed out, since releasing an unheld
            // wake lock throws.
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
        } catch (Throwable releaseError) {
            SosHelpers.wrapException(releaseError);
        }
        Function1 callback = this.callback;
        if (callback != null) {
            callback.invoke(result);
        }
    }
}
