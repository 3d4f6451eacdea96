/*
 * Touch handler for the floating edge handle that tells apart a tap, a swipe and a long-press
 * drag. Touch-down records the raw touch point and the window position, then schedules
 * LongPressRunnable after 320 ms. A move past touch slop before that cancels it, and a swipe away
 * from the pinned edge opens the overlay. Moves after the long press drag the window inside
 * clamped bounds. Release snaps a dragged handle to the nearer side, or opens the overlay on a
 * tap. State between events lives in shared Ref.FloatRef, Ref.IntRef and Ref.BooleanRef objects.
 */
package app.overlay.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.common.SosHelpers;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Ref;

public final class DragTouchListener implements View.OnTouchListener {
    public final Context context;
    /**
     * touchX and touchY hold the raw screen coordinates of the latest touch-down.
     */
    public final Ref.FloatRef touchX;
    public final Ref.FloatRef touchY;
    /**
     * startWindowX and startWindowY hold the window position at touch-down. Drag deltas are added
     * to these values.
     */
    public final Ref.IntRef startWindowX;
    public final WindowManager.LayoutParams layoutParams;
    public final Ref.IntRef startWindowY;
    /**
     * Set on any move made in drag mode. Together with longPressed, it decides whether release
     * snaps the handle or counts as a tap.
     */
    public final Ref.BooleanRef moved;
    public final Ref.BooleanRef longPressed;
    public final LongPressRunnable longPressRunnable;
    /**
     * Width of the handle window in pixels, used for horizontal clamping and for edge snapping.
     */
    public final int handleWidth;
    /**
     * Extra pixels kept free above the bottom of the screen, on top of the 48 dp margin, when
     * clamping y.
     */
    public final int bottomOffset;
    public final float touchSlop;
    public final TextView handleView;
    public final SharedPreferences prefs;
    public final WindowManager windowManager;
    public final float cornerRadius;

    public DragTouchListener(Context context, Ref.FloatRef touchX, Ref.FloatRef touchY, Ref.IntRef startWindowX, WindowManager.LayoutParams layoutParams, Ref.IntRef startWindowY, Ref.BooleanRef moved, Ref.BooleanRef longPressed, LongPressRunnable longPressRunnable, int handleWidth, int bottomOffset, float touchSlop, TextView handleView, SharedPreferences prefs, WindowManager windowManager, float cornerRadius) {
        this.context = context;
        this.touchX = touchX;
        this.touchY = touchY;
        this.startWindowX = startWindowX;
        this.layoutParams = layoutParams;
        this.startWindowY = startWindowY;
        this.moved = moved;
        this.longPressed = longPressed;
        this.longPressRunnable = longPressRunnable;
        this.handleWidth = handleWidth;
        this.bottomOffset = bottomOffset;
        this.touchSlop = touchSlop;
        this.handleView = handleView;
        this.prefs = prefs;
        this.windowManager = windowManager;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Handler mainHandler = OverlayHelper.mainHandler;
        Resources resources = this.context.getResources();
        DisplayMetrics screenMetrics = resources.getDisplayMetrics();
        
        int action = event.getActionMasked();
        float touchSlopLocal = this.touchSlop;
        Ref.FloatRef touchXRef = this.touchX;
        Ref.FloatRef touchYRef = this.touchY;
        Ref.IntRef startXRef = this.startWindowX;
        Ref.IntRef startYRef = this.startWindowY;
        WindowManager.LayoutParams paramsRef = this.layoutParams;
        Ref.BooleanRef movedRef = this.moved;
        Ref.BooleanRef longPressRef = this.longPressed;
        TextView handleRef = this.handleView;
        WindowManager wmRef = this.windowManager;
        LongPressRunnable lpRunnableRef = this.longPressRunnable;
        Context ctxRef = this.context;
        float cornerRadiusRef = this.cornerRadius;
        int dragWidthRef = this.handleWidth;
        SharedPreferences prefsRef = this.prefs;
        
        // Both flags are reset at touch-down. This is the only place they are cleared, so a
        // cancelled gesture keeps its flags until the next touch-down.
        if (action == MotionEvent.ACTION_DOWN) {
            touchXRef.element = event.getRawX();
            touchYRef.element = event.getRawY();
            startXRef.element = paramsRef.x;
            startYRef.element = paramsRef.y;
            
            movedRef.element = false;
            longPressRef.element = false;
            
            LongPressRunnable longPressWrapper = lpRunnableRef;
            // Returning true on touch-down is what makes the view receive the later move and up
            // events.
            mainHandler.postDelayed(longPressWrapper, 320L);
            
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float rawXNow = event.getRawX();
            float startRawX = touchXRef.element;
            float deltaX = rawXNow - startRawX;
            
            float rawYNow = event.getRawY();
            float startRawY = touchYRef.element;
            float deltaY = rawYNow - startRawY;
            
            if (longPressRef.element) {
                movedRef.element = true;
                int startPosX = startXRef.element;
                // x is clamped to [0, width − handleWidth]. Example: width 1080 and handleWidth 60
                // give [0, 1020], so a start of 1000 plus a delta of 50 becomes 1020.
                paramsRef.x = RangesKt.coerceIn(startPosX + (int) deltaX, 0, screenMetrics.widthPixels - dragWidthRef);
                
                int startPosY = startYRef.element;
                int dynamicTopBound = OverlayHelper.dpToPx(ctxRef, 48);
                // y is clamped to [48 dp, height − bottomOffset − 48 dp]. Example at density
                // 2.625: 48 dp is 126 px, so height 2340 with bottomOffset 100 gives [126, 2114].
                int dynamicBottomBound = screenMetrics.heightPixels - this.bottomOffset - OverlayHelper.dpToPx(ctxRef, 48);
                paramsRef.y = RangesKt.coerceIn(startPosY + (int) deltaY, dynamicTopBound, dynamicBottomBound);
                
                try {
                    wmRef.updateViewLayout(handleRef, paramsRef);
                } catch (Throwable throwableUpdate) {
                    SosHelpers.wrapException(throwableUpdate);
                }
            } else {
                // Moves within the slop keep the long press pending. Once the finger travels
                // farther, the pending press is cancelled, so this gesture can no longer become a
                // drag.
                if ((float) Math.hypot(deltaX, deltaY) > touchSlopLocal) {
                    mainHandler.removeCallbacks(lpRunnableRef);
                    
                    int swipeThreshold = OverlayHelper.dpToPx(ctxRef, 18);
                    // A handle at x 0 is on the left, so it opens on a rightward swipe of more
                    // than 18 dp. Otherwise it needs a leftward swipe. Example at density 2: the
                    // threshold is 36 px, so deltaX 40 on a left handle opens. Each qualifying
                    // move event posts another open request.
                    boolean isHorizontalSwipe = startXRef.element == 0 ? (deltaX > (float) swipeThreshold) : (deltaX < (float) -swipeThreshold);
                    
                    if (isHorizontalSwipe) {
                        OverlayHelper.openOverlay(ctxRef);
                    }
                }
            }
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            // Releasing before 320 ms removes the pending long press, so drag mode never starts
            // for a quick tap.
            mainHandler.removeCallbacks(lpRunnableRef);
            
            if (longPressRef.element || movedRef.element) {
                int currentX = paramsRef.x;
                // The handle's centre is compared with the screen midpoint. Example: width 1080
                // and handleWidth 60. x 500 gives 530 < 540, which snaps to 0. x 520 gives 550 ≥
                // 540, which snaps to 1020. A long press with no movement also snaps.
                boolean pinnedRight = (currentX + (dragWidthRef / 2)) >= (screenMetrics.widthPixels / 2);
                
                int maxWidth = screenMetrics.widthPixels;
                paramsRef.x = pinnedRight ? (maxWidth - dragWidthRef) : 0;
                
                GradientDrawable handleShape = OverlayHelper.createBackground(cornerRadiusRef, ctxRef, false, pinnedRight);
                handleRef.setBackground(handleShape);
                
                try {
                    wmRef.updateViewLayout(handleRef, paramsRef);
                } catch (Throwable errorLayout) {
                    SosHelpers.wrapException(errorLayout);
                }
                
                int currentY = paramsRef.y;
                int screenHeight = screenMetrics.heightPixels;
                
                // y is stored as a fraction of screen height, clamped to [0.12, 0.82]. Example: y
                // 2114 with height 2340 is about 0.903, which is saved as 0.82. apply() writes
                // asynchronously.
                float clampedFraction = RangesKt.coerceIn((float) currentY / (float) screenHeight, 0.12F, 0.82F);
                prefsRef.edit().putFloat("overlay_handle_y_fraction", clampedFraction).putBoolean("overlay_handle_right_edge", pinnedRight).apply();
            } else {
                float rawXUp = event.getRawX();
                float downRawX = touchXRef.element;
                float upDeltaX = rawXUp - downRawX;
                
                float rawYUp = event.getRawY();
                float downRawY = touchYRef.element;
                float upDeltaY = rawYUp - downRawY;
                
                // The tap tolerance is twice the slop. A release that moved past the slop but less
                // than twice the slop, and was not a swipe, still opens the overlay.
                if ((float) Math.hypot(upDeltaX, upDeltaY) <= touchSlopLocal * 2.0F) {
                    OverlayHelper.openOverlay(ctxRef);
                }
            }
            return true;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // Cancel removes the pending press and restores the resting background for the current
            // side. It does not snap the handle or save its position.
            mainHandler.removeCallbacks(lpRunnableRef);
            
            GradientDrawable restoreHandle = OverlayHelper.createBackground(cornerRadiusRef, ctxRef, false, paramsRef.x > 0);
            handleRef.setBackground(restoreHandle);
            return true;
        }
        
        // Other actions, such as secondary pointers, are not consumed.
        return false;
    }
}
