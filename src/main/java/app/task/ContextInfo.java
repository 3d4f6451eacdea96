package app.task;

// Overlay info passed along with an attach call.
public interface ContextInfo {
}
