/*
 * Broadcast receiver with two roles chosen by receiverType. For type 0 the owner is
 * SosProtectionService. Each broadcast reloads the SOS config. Screen-on and screen-off can count
 * power presses toward an SOS trigger, and volume changes can match a volume pattern. The handler
 * and pendingTask are used to schedule, cancel or dismiss the lock-screen overlay. For any other
 * type the owner is a WebViewActivity, which is finished when a "close action" intent arrives.
 */
package app.overlay.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;

import app.common.SosHelpers;
import kotlin.jvm.internal.Intrinsics;

import com.example.netsa_mobile.SosProtectionService;

import io.flutter.plugins.urllauncher.WebViewActivity;

public final class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * onReceive casts owner without checking. Type 0 needs a SosProtectionService, and any other
     * type needs a WebViewActivity, or the cast throws ClassCastException.
     */
    public final int receiverType;
    public final ContextWrapper owner;

    public ScreenStateReceiver(ContextWrapper owner, int type) {
        this.receiverType = type;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.receiverType) {
            case 0: {
                SosProtectionService service = (SosProtectionService) this.owner;
                Handler mainHandler = service.handler;
                
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                
                // The config is read again on every broadcast, so changed settings apply without
                // registering the receiver again.
                SosNativeConfig state = SosHelpers.loadSosConfig(context);
                String volumeCode = state.volumePattern;
                boolean intercepted = state.powerPatternEnabled;
                int powerPressCount = state.powerPressCount;
                
                String action = intent.getAction();
                if (action != null) {
                    // Each case also compares with equals, because different strings can share a
                    // hash code.
                    switch (action.hashCode()) {
                        case -1454123155:
                            if (!action.equals("android.intent.action.SCREEN_ON")) break;
                            // registerPress is consulted only when power interception is enabled. A
                            // true result takes the SOS branch instead of the overlay logic.
                            if (!intercepted || !VolumeKeyDetector.INSTANCE.registerPress(powerPressCount)) {
                                boolean isLocked = false;
                                Object keyguardSysObj = context.getSystemService("keyguard");
                                KeyguardManager keyguardManager = keyguardSysObj instanceof KeyguardManager ? (KeyguardManager) keyguardSysObj : null;
                                if (keyguardManager != null) {
                                    isLocked = keyguardManager.isKeyguardLocked();
                                }
                                
                                // Showing the overlay needs all of these: a locked keyguard, no
                                // dismissal since the last screen-off, the overlay and lock-screen
                                // options enabled, and overlay permission.
                                if (isLocked && !service.overlayDismissed && state.lGestureEnabled && state.lockScreenPadEnabled && Settings.canDrawOverlays(context)) {
                                    long elapsedUptime = SystemClock.elapsedRealtime();
                                    // The overlay is shown only if more than 2500 ms have passed
                                    // since lastActionTime. Example: lastActionTime 10000 and now
                                    // 11500 gives 1500, so nothing is scheduled.
                                    if (elapsedUptime - service.lastActionTime > 2500L) {
                                        DeferredAction2 hideTask = service.pendingTask;
                                        if (hideTask != null) {
                                            mainHandler.removeCallbacks(hideTask);
                                        }
                                        // Any earlier task is removed first, so at most one
                                        // delayed DeferredAction2 (code 2) is queued. It runs 650 ms
                                        // later.
                                        DeferredAction2 showTimer = new DeferredAction2(2, service, context);
                                        service.pendingTask = showTimer;
                                        mainHandler.postDelayed(showTimer, 650L);
                                    }
                                } else if (!isLocked) {
                                    OverlayHelper.minimizeOverlay(context);
                                }
                            } else {
                                // A pending overlay task is cancelled before the SOS trigger, so
                                // it does not show after the alert starts.
                                DeferredAction2 hideTask = service.pendingTask;
                                if (hideTask != null) {
                                    mainHandler.removeCallbacks(hideTask);
                                }
                                service.pendingTask = null;
                                
                                String methodLabel = "Power button " + powerPressCount + "-press";
                                // Example: powerPressCount 3 gives the label "Power button
                                // 3-press".
                                SosDispatcher.dispatch(context, methodLabel, null, 28);
                            }
                            break;
                        case -2128145023:
                            if (!action.equals("android.intent.action.SCREEN_OFF")) break;
                            // Screen-off resets the dismissed flag, so the next locked wake can
                            // show the overlay again.
                            service.overlayDismissed = false;
                            DeferredAction2 offTimer = service.pendingTask;
                            if (offTimer != null) {
                                mainHandler.removeCallbacks(offTimer);
                            }
                            service.pendingTask = null;
                            
                            // The overlay is closed before the power-press check. Screen-off
                            // presses count toward the trigger just like screen-on presses.
                            OverlayHelper.closeOverlay(context);
                            if (intercepted && VolumeKeyDetector.INSTANCE.registerPress(powerPressCount)) {
                                String methodLabel = "Power button " + powerPressCount + "-press";
                                SosDispatcher.dispatch(context, methodLabel, null, 28);
                            }
                            break;
                        case -1940635523:
                            if (!action.equals("android.media.VOLUME_CHANGED_ACTION") || !state.volumePatternEnabled) break;
                            // -1 marks a missing extra. Only a real change is counted. Example:
                            // previous 5 and new 6 gives "UP".
                            int newIndex = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
                            int previousIndex = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", -1);
                            if (newIndex >= 0 && previousIndex >= 0 && newIndex != previousIndex) {
                                String direction = newIndex > previousIndex ? "UP" : "DOWN";
                                boolean matches = VolumeKeyDetector.INSTANCE.registerPattern(direction, volumeCode, false);
                                if (matches) {
                                    // The label embeds the stored pattern, not the direction just
                                    // pressed.
                                    String methodLabel = "Volume button (" + volumeCode + ")";
                                    SosDispatcher.dispatch(context, methodLabel, null, 28);
                                }
                            }
                            break;
                        case 823795052:
                            if (!action.equals("android.intent.action.USER_PRESENT")) break;
                            // User-present follows an unlock. It cancels any pending overlay task
                            // and minimizes the overlay.
                            DeferredAction2 hideTask = service.pendingTask;
                            if (hideTask != null) {
                                mainHandler.removeCallbacks(hideTask);
                            }
                            service.pendingTask = null;
                            OverlayHelper.minimizeOverlay(context);
                            break;
                    }
                }
                break;
            }
            default: {
                Intrinsics.checkNotNullParameter(intent, "intent");
                // Intents with any other action are ignored and the activity stays open.
                boolean isClose = Intrinsics.areEqual(intent.getAction(), "close action");
                if (isClose) {
                    ((WebViewActivity) this.owner).finish();
                }
                break;
            }
        }
    }
}
