package app.insets;

// Insets builder for API 36.
public class Api36Insets extends Api29Insets {
}
