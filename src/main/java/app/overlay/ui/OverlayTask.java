/*
 * Performs the overlay window operations for the L-gesture SOS feature, one per mode. The modes
 * close the overlay, show or hide the small edge handle, open the full-screen gesture pad, close
 * the pad and handle, close the pad and fall back to the handle, or run the default branch's work
 * on a background thread. Two static slots hold the views: OverlayHelper.overlayFrame for the pad
 * and OverlayHelper.textView for the handle. The refresh, open and close helpers check these slots
 * to avoid adding a view twice and clear them after removal. Window add and remove failures are
 * caught and passed to SosHelpers.wrapException instead of propagating.
 */
package app.overlay.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.netsa_mobile.SosProtectionService;

import app.common.SosHelpers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class OverlayTask implements Runnable {
    public final Context context;
    public final int mode;

    public OverlayTask(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                OverlayHelper.closeOverlay(context);
                break;
            case 1:
                refreshOverlayVisibility(context);
                break;
            case 2:
                openLGesturePad(context);
                break;
            case 3:
                closePad(context);
                break;
            case 4:
                closePadAndMinimizeOverlay(context);
                break;
            case 5:
                // runs mode 6 on a single background thread
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>())
                        .execute(new OverlayTask(context, 6));
                break;
            default:
                // Mode 6, which mode 5 schedules, and any other unlisted mode end here.
                androidx.profileinstaller.ProfileInstaller.writeProfile(context);
                break;
        }
    }

    /**
     * Makes the handle's presence match the current state. The handle is removed when the
     * protection service is not running, protection is inactive, the L-gesture trigger is off or
     * overlay permission is missing; otherwise it is added. Adding is skipped while either the
     * handle or the pad is present, so repeated refreshes never stack handles and an open pad is
     * not joined by a handle.
     */
    private static void refreshOverlayVisibility(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(context);
        SosNativeConfig config = SosHelpers.loadSosConfig(context);
        boolean canDrawOverlays = Settings.canDrawOverlays(context);
        if (!SosProtectionService.isRunning || !config.protectionActive || !config.lGestureEnabled || !canDrawOverlays) {
            // Both views are removed on this path, so turning the feature off also closes an open
            // pad. Each slot is cleared even when its removal throws.
            Object service = context.getSystemService("window");
            WindowManager windowManager = service instanceof WindowManager ? (WindowManager) service : null;
            if (windowManager != null) {
                KeyAwareFrameLayout keyAwareFrameLayout = OverlayHelper.overlayFrame;
                if (keyAwareFrameLayout != null) {
                    try {
                        windowManager.removeViewImmediate(keyAwareFrameLayout);
                    } catch (Throwable th) {
                        SosHelpers.wrapException(th);
                    }
                }
                OverlayHelper.overlayFrame = null;
                TextView textView = OverlayHelper.textView;
                if (textView != null) {
                    try {
                        windowManager.removeViewImmediate(textView);
                    } catch (Throwable th2) {
                        SosHelpers.wrapException(th2);
                    }
                }
                OverlayHelper.textView = null;
                return;
            }
            return;
        }
        TextView textView2 = OverlayHelper.textView;
        if (OverlayHelper.overlayFrame != null || textView2 != null) {
            return;
        }
        Object service2 = context.getSystemService("window");
        WindowManager windowManager2 = service2 instanceof WindowManager ? (WindowManager) service2 : null;
        if (windowManager2 != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            SharedPreferences prefs = context.getSharedPreferences("netsa_sos_prefs", 0);
            // Vertical position is a fraction of screen height stored in preferences, with a
            // default of 0.38, passed through RangesKt.coerceIn with bounds 0.12 and 0.82. If that yields
            // 0.38 on a 2000-px-tall screen, the handle's top sits at y = 760.
            float clamp = kotlin.ranges.RangesKt.coerceIn(prefs.getFloat("overlay_handle_y_fraction", 0.38f), 0.12f, 0.82f);
            boolean rightEdge = prefs.getBoolean("overlay_handle_right_edge", false);
            int dpToPx = OverlayHelper.dpToPx(context, 30);
            int dpToPx2 = OverlayHelper.dpToPx(context, 68);
            int i = (int) (displayMetrics.heightPixels * clamp);
            // Window type is chosen by API level: 2038 from API 26 upward, 2002 below.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(dpToPx, dpToPx2, Build.VERSION.SDK_INT >= 26 ? 2038 : 2002, 264, -3);
            layoutParams.gravity = 8388659;
            // On the right edge, the handle's left side sits one handle width in from the screen
            // width. A 30 dp handle that comes to 90 px on a 1080-px screen gets x = 990; on the
            // left edge x is 0.
            layoutParams.x = rightEdge ? displayMetrics.widthPixels - dpToPx : 0;
            layoutParams.y = i;
            // The edge flag is read a second time here to choose the background shape for the
            // matching side.
            boolean rightEdge2 = prefs.getBoolean("overlay_handle_right_edge", false);
            float dpToPx3 = OverlayHelper.dpToPx(context, 16);
            TextView textView3 = new TextView(context);
            textView3.setText("L");
            textView3.setTextSize(2, 15.0f);
            textView3.setTextColor(-1);
            textView3.setGravity(17);
            textView3.setBackground(OverlayHelper.createBackground(dpToPx3, context, false, rightEdge2));
            textView3.setContentDescription("Open Netsa L-gesture SOS pad");
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            // The objects created here are handed to LongPressRunnable and DragTouchListener,
            // which share them across touch events. The same layoutParams instance later given to
            // addView is passed in as well.
            float scaledTouchSlop = viewConfiguration.getScaledTouchSlop();
            kotlin.jvm.internal.Ref.FloatRef touchX = new kotlin.jvm.internal.Ref.FloatRef();
            kotlin.jvm.internal.Ref.FloatRef touchY = new kotlin.jvm.internal.Ref.FloatRef();
            kotlin.jvm.internal.Ref.IntRef startX = new kotlin.jvm.internal.Ref.IntRef();
            kotlin.jvm.internal.Ref.IntRef startY = new kotlin.jvm.internal.Ref.IntRef();
            kotlin.jvm.internal.Ref.BooleanRef dragging = new kotlin.jvm.internal.Ref.BooleanRef();
            kotlin.jvm.internal.Ref.BooleanRef longPressed = new kotlin.jvm.internal.Ref.BooleanRef();
            LongPressRunnable longPressRunnable = new LongPressRunnable(longPressed, textView3, layoutParams, context, dpToPx3);
            textView3.setOnTouchListener(new DragTouchListener(context, touchX, touchY, startX, layoutParams, startY, dragging, longPressed, longPressRunnable, dpToPx, dpToPx2, scaledTouchSlop, textView3, prefs, windowManager2, dpToPx3));
            try {
                windowManager2.addView(textView3, layoutParams);
                // The slot is set only after addView succeeds, so a failed add leaves it null and
                // a later refresh tries again.
                OverlayHelper.textView = textView3;
            } catch (Throwable th3) {
                SosHelpers.wrapException(th3);
            }
        }
    }

    /**
     * Opens the full-screen pad only when overlay permission is granted and no pad is open. The
     * handle is removed first, so the pad and the handle are not shown together.
     */
    private static void openLGesturePad(Context context) {
        Object result;
        if (Settings.canDrawOverlays(context) && OverlayHelper.overlayFrame == null) {
            Object service = context.getSystemService("window");
            WindowManager windowManager = service instanceof WindowManager ? (WindowManager) service : null;
            if (windowManager != null) {
                TextView textView2 = OverlayHelper.textView;
                if (textView2 != null) {
                    try {
                        windowManager.removeViewImmediate(textView2);
                    } catch (Throwable th) {
                        SosHelpers.wrapException(th);
                    }
                }
                OverlayHelper.textView = null;
                // A fresh flag for each opened pad lets LGestureCallback send at most one alert
                // from this pad; reopening creates a new flag.
                kotlin.jvm.internal.Ref.BooleanRef dragFlag = new kotlin.jvm.internal.Ref.BooleanRef();
                SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("netsa_sos_prefs", 0);
                String string = sharedPreferences.getString("contacts_json", "[]");
                // The contact count comes from the contacts_json preference, with a missing value
                // treated as an empty list, and it picks the prompt. With 3 saved contacts the
                // prompt reads "Draw L to send SOS to 3 contact(s) · Hold handle to move".
                int size = SosHelpers.parseTrustedContacts(string != null ? string : "[]").size();
                TextView statusView = new TextView(context);
                statusView.setText(size > 0 ? "Draw L to send SOS to " + size + " contact(s) · Hold handle to move" : "No emergency contacts saved yet · Open Netsa to add");
                statusView.setTextSize(14.0f);
                statusView.setTextColor(Color.parseColor("#EEDCE4"));
                statusView.setPadding(OverlayHelper.dpToPx(context, 20), OverlayHelper.dpToPx(context, 52), OverlayHelper.dpToPx(context, 96), OverlayHelper.dpToPx(context, 12));
                KeyAwareFrameLayout keyAwareFrameLayout = new KeyAwareFrameLayout(context);
                keyAwareFrameLayout.setBackgroundColor(Color.parseColor("#D40D0B0E"));
                // Focus is requested so the frame can receive key events, which Android delivers
                // to the focused view.
                keyAwareFrameLayout.setFocusableInTouchMode(true);
                keyAwareFrameLayout.requestFocus();
                // Child order sets drawing order: the drawing surface fills the window first, then
                // the status text and the Dismiss button are layered above it.
                keyAwareFrameLayout.addView(new LockPadView(context, new LGestureCallback(dragFlag, statusView, context)), new FrameLayout.LayoutParams(-1, -1));
                keyAwareFrameLayout.addView(statusView, new FrameLayout.LayoutParams(-1, -2, 8388659));
                TextView textView3 = new TextView(context);
                textView3.setText("Dismiss");
                textView3.setTextSize(14.0f);
                textView3.setTextColor(-1);
                textView3.setPadding(OverlayHelper.dpToPx(context, 18), OverlayHelper.dpToPx(context, 52), OverlayHelper.dpToPx(context, 20), OverlayHelper.dpToPx(context, 16));
                textView3.setOnClickListener(new CloseButtonListener(windowManager, context));
                keyAwareFrameLayout.addView(textView3, new FrameLayout.LayoutParams(-2, -2, 8388661));
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(-1, -1, Build.VERSION.SDK_INT >= 26 ? 2038 : 2002, 768, -3);
                layoutParams.gravity = 8388659;
                try {
                    windowManager.addView(keyAwareFrameLayout, layoutParams);
                    // The slot is set only on success, so refreshOverlayVisibility will not add a
                    // handle while the pad is showing.
                    OverlayHelper.overlayFrame = keyAwareFrameLayout;
                    result = kotlin.Unit.INSTANCE;
                } catch (Throwable th2) {
                    result = SosHelpers.wrapException(th2);
                }
                // adding the pad failed: fall back to the small handle
                if (app.core.ResultUnwrapper.exceptionOrNull(result) != null) {
                    OverlayHelper.minimizeOverlay(context);
                }
            }
        }
    }

    /**
     * Removes both the pad and the handle and clears both slots, each even when its removal
     * throws. Nothing happens when no WindowManager is available.
     */
    private static void closePad(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(context);
        Object service = context.getSystemService("window");
        WindowManager windowManager = service instanceof WindowManager ? (WindowManager) service : null;
        if (windowManager != null) {
            KeyAwareFrameLayout keyAwareFrameLayout = OverlayHelper.overlayFrame;
            if (keyAwareFrameLayout != null) {
                try {
                    windowManager.removeViewImmediate(keyAwareFrameLayout);
                } catch (Throwable th) {
                    SosHelpers.wrapException(th);
                }
            }
            OverlayHelper.overlayFrame = null;
            TextView textView = OverlayHelper.textView;
            if (textView != null) {
                try {
                    windowManager.removeViewImmediate(textView);
                } catch (Throwable th2) {
                    SosHelpers.wrapException(th2);
                }
            }
            OverlayHelper.textView = null;
        }
    }

    /**
     * Removes only the pad and clears its slot before OverlayHelper.minimizeOverlay runs; the
     * handle slot is not touched here.
     */
    private static void closePadAndMinimizeOverlay(Context context) {
        Object service = context.getSystemService("window");
        WindowManager windowManager = service instanceof WindowManager ? (WindowManager) service : null;
        if (windowManager != null) {
            KeyAwareFrameLayout keyAwareFrameLayout = OverlayHelper.overlayFrame;
            if (keyAwareFrameLayout != null) {
                try {
                    windowManager.removeViewImmediate(keyAwareFrameLayout);
                } catch (Throwable th) {
                    SosHelpers.wrapException(th);
                }
            }
            OverlayHelper.overlayFrame = null;
            OverlayHelper.minimizeOverlay(context);
        }
    }
}
