package app.insets;

// Insets builder for API 30.
public class Api30Insets extends Api29Insets {
}
