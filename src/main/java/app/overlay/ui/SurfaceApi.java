/*
 * Static one-call wrappers around SurfaceControl, Surface, ImageReader, Insets and WindowInsets
 * builders. It also starts the SOS service in the foreground under a fixed notification id.
 * Builder setup (name, format, buffer size, opacity) and transaction steps (layer, visibility) are
 * separate calls. The caller must combine them and apply the transaction itself.
 */
package app.overlay.ui;

import android.app.Notification;
import android.graphics.Insets;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowInsets;

import com.example.netsa_mobile.SosProtectionService;

public abstract class SurfaceApi {

    /**
     * Returns insets with only a bottom inset of the given size.
     */
    public static Insets createBottomInsets(int value) {
        return Insets.of(0, 0, 0, value);
    }
    
    public static SurfaceControl.Builder createSurfaceBuilder() {
        return new SurfaceControl.Builder();
    }
    
    public static WindowInsets.Builder createInsetsBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }
    
    public static void noOp() {
    }
    
    public static ImageReader createImageReader(int width, int height) {
        // The reader can hold at most three acquired images at once. Its format and usage flags
        // are fixed.
        return ImageReader.newInstance(width, height, 1, 3, 768L);
    }
    
    public static SurfaceControl.Transaction createTransaction() {
        return new SurfaceControl.Transaction();
    }
    
    public static ImageReader createPrivateImageReader(int width, int height) {
        // The reader can hold at most seven acquired images at once, with its own fixed format and
        // usage flags.
        return ImageReader.newInstance(width, height, 34, 7, 256L);
    }
    
    public static Surface createSurface(SurfaceControl surfaceControl) {
        return new Surface(surfaceControl);
    }
    
    public static void applyFormat(SurfaceControl.Builder builder) {
        // Every builder passed in gets the same fixed pixel format.
        builder.setFormat(1);
    }
    
    public static void hideSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, false);
    }
    
    public static void nameOverlaySurface(SurfaceControl.Builder builder) {
        // Every surface built through this builder gets the same fixed name.
        builder.setName("Flutter Overlay Surface");
    }
    
    public static void startSosForeground(SosProtectionService service, Notification notification) {
        // Both foreground helpers use the same notification id, so later calls replace that
        // notification instead of adding another. This overload always passes 8 as the service
        // type.
        service.startForeground(4109, notification, 8);
    }
    
    public static void startSosForegroundWithType(SosProtectionService service, Notification notification, int type) {
        // Same id as above, but the caller chooses the foreground service type.
        service.startForeground(4109, notification, type);
    }
    
    public static void setOverlayLayer(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        // Among sibling surfaces, a higher layer is drawn above lower ones. The effect appears
        // only when the transaction is applied.
        transaction.setLayer(surfaceControl, 1000);
    }
    
    public static void applyBufferSize(SurfaceControl.Builder builder, int width, int height) {
        builder.setBufferSize(width, height);
    }
    
    public static void showSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, true);
    }
    
    public static void makeNotOpaque(SurfaceControl.Builder builder) {
        // A non-opaque surface lets content behind it show through its transparent pixels.
        builder.setOpaque(false);
    }
}
