package app.insets;

// Below API 29 there is no insets builder, so no insets are given. The newer builders extend it.
public class LegacyInsets {
    public WindowInsetsWrapper build() {
        return new WindowInsetsWrapper(null);
    }
}
