/*
 * Stand-in for a Flutter platform-view controller: c sets whether its overlay surfaces are shown.
 */
package io.flutter.plugin.platform;

public final class j_2 {
    public boolean overlaysShown = true;

    public void c(boolean shown) {
        overlaysShown = shown;
    }
}
