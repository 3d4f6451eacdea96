/*
 * Stand-in for the Flutter engine's native bridge. There is no native engine here: it keeps the
 * display metrics it is given and notes the font-manager prefetch.
 */
package io.flutter.embedding.engine;

public final class FlutterJNI {
    public int displayId;
    public float width;
    public float height;
    public float density;
    public boolean fontManagerPrefetched;

    public void updateDisplayMetrics(int displayId, float width, float height, float density) {
        this.displayId = displayId;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public void prefetchDefaultFontManager() {
        fontManagerPrefetched = true;
    }
}
