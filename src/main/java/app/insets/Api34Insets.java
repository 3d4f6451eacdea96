package app.insets;

// Insets builder for API 34.
public class Api34Insets extends Api29Insets {
}
