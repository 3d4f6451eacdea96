package app.insets;

// Insets builder for API 35.
public class Api35Insets extends Api29Insets {
}
