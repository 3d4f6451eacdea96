package picker;

// An error reported to a picker callback.
public class PickerError extends RuntimeException {
    public PickerError(String message) {
        super(message);
    }
}
