package app.insets;

import android.view.WindowInsets;

// Holds a window's insets; null where the platform gives none.
public final class WindowInsetsWrapper {
    public final WindowInsets insets;

    public WindowInsetsWrapper(WindowInsets insets) {
        this.insets = insets;
    }
}
