package app.backend;

import android.content.Context;

import app.layout.ResultCallback;
import app.task.ContextInfo;

// Contract of a window-layout backend that activities attach to and detach from.
public interface AttachCallback {
    void attach(Context context, ContextInfo info, ResultCallback callback);

    void detach(ResultCallback callback);
}
