package app.layout;

import app.collect.WindowState;

// A window-layout result delivered to an attached callback.
public final class Result {
    public final WindowState state;

    public Result(WindowState state) {
        this.state = state;
    }
}
