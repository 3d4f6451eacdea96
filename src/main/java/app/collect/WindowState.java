package app.collect;

// The empty window state reported when no layout is available.
public final class WindowState {
    public static final WindowState instance = new WindowState();
}
