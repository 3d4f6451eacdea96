/*
 * Stand-in for the Flutter embedding's host view: a plain View.
 */
package app.support;

import android.content.Context;
import android.view.View;

public class HostView extends View {
    public HostView(Context context) {
        super(context);
    }
}
