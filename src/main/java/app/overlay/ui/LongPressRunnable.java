/*
 * Runs once a press on the floating handle has been held long enough. It sets the shared drag
 * flag, repaints the handle with the dragging background, and gives a short vibration.
 * DragTouchListener posts this runnable 320 ms after touch-down and cancels it on an early move,
 * release or cancel. The flag it sets decides whether later moves drag the handle.
 */
package app.overlay.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.WindowManager;
import android.widget.TextView;

import app.common.SosHelpers;
import kotlin.jvm.internal.Ref;

public final class LongPressRunnable implements Runnable {
    /**
     * This is the same Ref.BooleanRef object that DragTouchListener reads as its longPressed flag.
     */
    public final Ref.BooleanRef dragState;
    public final TextView handleView;
    public final WindowManager.LayoutParams layoutParams;
    public final Context context;
    public final float cornerRadius;

    public LongPressRunnable(Ref.BooleanRef dragState, TextView handleView, WindowManager.LayoutParams layoutParams, Context context, float cornerRadius) {
        this.dragState = dragState;
        this.handleView = handleView;
        this.layoutParams = layoutParams;
        this.context = context;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public final void run() {
        // The flag is set first, so the next move event drags the window even if the repaint or
        // vibration below fails.
        this.dragState.element = true;
        
        // Evaluates whether the anchor edge is currently pinned to the right bound
        boolean isRightSide = this.layoutParams.x > 0;
        GradientDrawable handleDrawable = OverlayHelper.createBackground(this.cornerRadius, this.context, true, isRightSide);
        
        this.handleView.setBackground(handleDrawable);
        
        try {
            // On API 31 and later the vibrator comes from VibratorManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                VibratorManager sysManager = this.context.getSystemService(VibratorManager.class);
                Vibrator defaultVibrator = null;
                if (sysManager != null) {
                    defaultVibrator = sysManager.getDefaultVibrator();
                }
                if (defaultVibrator != null) {
                    VibrationEffect pulseEffect = SosPlatformHelper.createShortVibration();
                    defaultVibrator.vibrate(pulseEffect);
                }
            } else {
                // Before API 31 the legacy "vibrator" service is used. The instanceof check also
                // turns a null service into null.
                Object systemServiceObj = this.context.getSystemService("vibrator");
                Vibrator vibObj = systemServiceObj instanceof Vibrator ? (Vibrator) systemServiceObj : null;
                
                // API 26 and later use the VibrationEffect overload. Older versions fall back to a
                // plain 35 ms vibration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (vibObj != null) {
                        VibrationEffect shortEffect = SosPlatformHelper.createShortVibration();
                        vibObj.vibrate(shortEffect);
                    }
                } else {
                    if (vibObj != null) {
                        vibObj.vibrate(35L);
                    }
                }
            }
        } catch (Throwable throwable) {
            SosHelpers.wrapException(throwable);
        }
    }
}
