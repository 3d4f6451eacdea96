/*
 * Static wrappers around platform calls: applyTransactionOnDraw on an attached surface, the
 * MediaRecorder constructor that takes a Context, and four rounded-corner lookups on WindowInsets.
 * Each corner method passes one fixed position index to getRoundedCorner. The MediaRecorder
 * constructor is called only on SDK 31 and above in VoiceChannelHandler.
 */
package app.overlay.ui;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.AttachedSurfaceControl;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class PlatformCompat {
    public static void applyTransaction(AttachedSurfaceControl attachedSurfaceControl, SurfaceControl.Transaction transaction) {
        attachedSurfaceControl.applyTransactionOnDraw(transaction);
    }

    public static MediaRecorder newMediaRecorder(Context context) {
        return new MediaRecorder(context);
    }

    public static RoundedCorner bottomLeftCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(3);
    }

    public static RoundedCorner bottomRightCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(2);
    }

    public static RoundedCorner topLeftCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(0);
    }

    public static RoundedCorner topRightCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(1);
    }
}
