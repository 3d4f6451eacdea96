/*
 * Singleton that reads the insets of a context's current window metrics and wraps them in a
 * WindowInsetsWrapper.
 */
package app.compat;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import app.insets.WindowInsetsWrapper;
import kotlin.jvm.internal.Intrinsics;

public final class InsetsReader {
    public static final InsetsReader instance;
    
    static {
        instance = new InsetsReader();
    }
    
    // Reads the insets of the context's current window metrics
    public final WindowInsetsWrapper getWindowInsets2(final Context contextObj) {
        Intrinsics.checkNotNullParameter(contextObj, "context");
        
        WindowManager windowManager = contextObj.getSystemService(WindowManager.class);
        // getCurrentWindowMetrics is a snapshot taken at call time. The returned wrapper is not
        // updated when the window changes later.
        WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
        WindowInsets windowInsets = metrics.getWindowInsets();
        // The message names the expression that produced the insets.
        Intrinsics.checkNotNullExpressionValue(windowInsets, "context.getSystemService\u2026indowMetrics.windowInsets");
        
        return new WindowInsetsWrapper(windowInsets);
    }
}
