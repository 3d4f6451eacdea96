/*
 * Stand-in for Flutter's PlatformViewsController: finishFrame ends a frame, and a frame not
 * rendered through image readers leaves its overlay surfaces hidden.
 */
package io.flutter.plugin.platform;

public final class PlatformViewsController {
    public boolean overlaysShown = true;

    public void finishFrame(boolean isFrameRenderedUsingImageReaders) {
        overlaysShown = isFrameRenderedUsingImageReaders;
    }
}
