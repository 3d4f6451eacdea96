package app.core;

public final class ResultUnwrapper {
    // The exception held by a Failure, or null for any other value.
    public static Throwable exceptionOrNull(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }
}
