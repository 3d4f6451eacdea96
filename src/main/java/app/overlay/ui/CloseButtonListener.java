/*
 * Click handler for the overlay's close button: it removes the shared overlay frame from the
 * window manager, then posts a minimize request.
 */
package app.overlay.ui;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import app.common.SosHelpers;

public final class CloseButtonListener implements View.OnClickListener {
    public final WindowManager windowManager;
    public final Context context;

    public CloseButtonListener(WindowManager windowManager, Context context) {
        this.windowManager = windowManager;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        WindowManager manager = this.windowManager;
        KeyAwareFrameLayout currentOverlay = OverlayHelper.overlayFrame;
        if (currentOverlay != null) {
            try {
                // removeViewImmediate detaches the view synchronously. Any exception it raises is
                // caught and passed to SosHelpers.wrapException.
                manager.removeViewImmediate(currentOverlay);
            } catch (Throwable error) {
                SosHelpers.wrapException(error);
            }
        }
        
        // The field is cleared even if removal failed, so OverlayHelper.overlayFrame never keeps
        // pointing at a frame this handler tried to remove.
        OverlayHelper.overlayFrame = null;
        
        // Minimize is posted to the main handler with the application context. It runs after this
        // click returns.
        OverlayHelper.minimizeOverlay(this.context);
    }
}
