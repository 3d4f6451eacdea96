/*
 * Shared static state and helpers for the overlay: a main-looper Handler, the current overlay
 * frame and a text view, posting of the minimize, open and close actions, the handle background
 * and dp-to-px conversion. The three actions differ only in the code given to OverlayTask (1, 2 or
 * 4). Each is queued on the main thread rather than run at once.
 */
package app.overlay.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public abstract class OverlayHelper {
    public static final Handler mainHandler;
    /**
     * The current overlay root. CloseButtonListener removes it from the window manager and sets
     * this field to null.
     */
    public static KeyAwareFrameLayout overlayFrame;
    public static TextView textView;
    
    static {
        // Built on the main looper, so tasks posted from any thread run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }
    
    public static void minimizeOverlay(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The queued task holds the application context, not the caller's activity or service
        // context.
        Context appContext = context.getApplicationContext();
        
        OverlayTask actionTask = new OverlayTask(appContext, 1);
        mainHandler.post(actionTask);
    }
    
    public static void openOverlay(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context appContext = context.getApplicationContext();
        
        OverlayTask actionTask = new OverlayTask(appContext, 2);
        mainHandler.post(actionTask);
    }
    
    public static void closeOverlay(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context appContext = context.getApplicationContext();
        
        OverlayTask actionTask = new OverlayTask(appContext, 4);
        mainHandler.post(actionTask);
    }
    
    // Handle background, rounded only on the side facing away from the pinned screen edge
    public static final GradientDrawable createBackground(float radius, Context context, boolean isDragging, boolean isRight) {
        float[] cornerRadii;
        if (isRight) {
            // setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. Here the two left corners are rounded.
            cornerRadii = new float[]{ radius, radius, 0.0F, 0.0F, 0.0F, 0.0F, radius, radius };
        } else {
            // The two right corners are rounded, for a handle pinned to the left edge.
            cornerRadii = new float[]{ 0.0F, 0.0F, radius, radius, radius, radius, 0.0F, 0.0F };
        }
        
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        shapeDrawable.setCornerRadii(cornerRadii);
        
        // The two colour strings differ only in their alpha byte. The dragging state uses the more
        // opaque one.
        String colorHex = isDragging ? "#E68A1B47" : "#B88A1B47";
        shapeDrawable.setColor(Color.parseColor(colorHex));
        shapeDrawable.setStroke(dpToPx(context, 1), Color.parseColor("#66FFFFFF"));
        
        return shapeDrawable;
    }
    
    // Converts dp to pixels for the context's display
    public static int dpToPx(Context context, int dp) {
        // applyDimension returns a float and the cast truncates it. Example: 18 dp at density
        // 2.625 is 47.25, which becomes 47.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
