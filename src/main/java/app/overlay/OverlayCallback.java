/*
 * The host's layout callback: a Result for an activity is stored as lastInfo on each of that
 * activity's entries and handed to their callbacks.
 */
package app.overlay;

import android.app.Activity;

import app.layout.Result;

public final class OverlayCallback {
    public final int kind;
    public final OverlayWindowTracker tracker;

    public OverlayCallback(int kind, OverlayWindowTracker tracker) {
        this.kind = kind;
        this.tracker = tracker;
    }

    public void accept(Activity activity, Result result) {
        for (AttachedEntry entry : tracker.attachedEntries) {
            if (entry.activity.equals(activity)) {
                entry.lastInfo = result;
                entry.callback.accept(result);
            }
        }
    }
}
