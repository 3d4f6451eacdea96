/*
 * One attach call recorded by OverlayWindowTracker: the activity, its overlay info, the callback,
 * and the last layout Result delivered to it.
 */
package app.overlay;

import android.app.Activity;

import app.layout.Result;
import app.layout.ResultCallback;
import app.task.ContextInfo;

public final class AttachedEntry {
    public final Activity activity;
    public final ContextInfo info;
    public final ResultCallback callback;
    public Result lastInfo;

    public AttachedEntry(Activity activity, ContextInfo info, ResultCallback callback) {
        this.activity = activity;
        this.info = info;
        this.callback = callback;
    }
}
