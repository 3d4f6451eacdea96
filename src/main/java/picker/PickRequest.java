package picker;

// A media pick request; limit is null when the caller sets no cap.
public final class PickRequest {
    public final Long limit;

    public PickRequest(Long limit) {
        this.limit = limit;
    }
}
