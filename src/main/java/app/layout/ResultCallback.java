package app.layout;

// Receives layout results.
public interface ResultCallback {
    void accept(Object value);
}
