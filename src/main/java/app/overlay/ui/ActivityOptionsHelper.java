/*
 * Sets the pending-intent background activity start mode to 1 on the given ActivityOptions and
 * returns what that call returns.
 */
package app.overlay.ui;

import android.app.ActivityOptions;

public abstract class ActivityOptionsHelper {
    public static ActivityOptions allowBackgroundActivityStart(ActivityOptions activityOptions) {
        return activityOptions.setPendingIntentBackgroundActivityStartMode(1);
    }
}
