/*
 * Closes the lock-pad screen: a click on the view this listener is attached to finishes the
 * SosLockPadActivity given at construction.
 */
package app.overlay.ui;

import android.view.View;

import com.example.netsa_mobile.SosLockPadActivity;

public final class CloseClickListener implements View.OnClickListener {
    public final SosLockPadActivity activity;

    public CloseClickListener(SosLockPadActivity sosLockPadActivity) {
        this.activity = sosLockPadActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }
}
