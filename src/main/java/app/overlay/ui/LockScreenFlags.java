/*
 * Both calls use Activity methods added in SDK 27, so they must only run on that level or later.
 */
package app.overlay.ui;

import com.example.netsa_mobile.SosLockPadActivity;

/**
 * Lets the SOS lock pad appear over the lock screen and wake the display.
 */
public abstract class LockScreenFlags {

    public static void enableShowWhenLocked(SosLockPadActivity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void enableTurnScreenOn(SosLockPadActivity activity) {
        activity.setTurnScreenOn(true);
    }
}
