package app.insets;

import android.view.WindowInsets;

// Builds empty insets with the platform builder (API 29 and up).
public class Api29Insets extends LegacyInsets {
    public WindowInsetsWrapper build() {
        return new WindowInsetsWrapper(new WindowInsets.Builder().build());
    }
}
