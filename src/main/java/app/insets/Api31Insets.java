package app.insets;

// Insets builder for API 31.
public class Api31Insets extends Api29Insets {
}
