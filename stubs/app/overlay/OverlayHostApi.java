/*
 * Stand-in for the device's window-extension host API type that OverlayWindowTracker stores.
 */
package app.overlay;

public interface OverlayHostApi {
}
