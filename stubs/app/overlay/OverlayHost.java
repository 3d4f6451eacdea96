/*
 * Stand-in for the device's window-extension host. It keeps the layout callback it is given and
 * which activities have registered their window token; no real window layout engine runs here.
 */
package app.overlay;

import android.app.Activity;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;

public class OverlayHost implements OverlayHostApi {
    public OverlayCallback callback;
    public final Map<Activity, IBinder> registered = new LinkedHashMap<>();

    public void setCallback(OverlayCallback callback) {
        this.callback = callback;
    }

    public void register(IBinder token, Activity activity) {
        registered.put(activity, token);
    }

    public void unregister(Activity activity) {
        registered.remove(activity);
    }
}
