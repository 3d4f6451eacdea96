package app.util;

// A result handed to OverlayCallback's default branch.
public interface Outcome {
}
