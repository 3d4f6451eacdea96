/*
 * The L-gesture pad shown over the lock screen. A full-screen LockPadView hands each stroke to
 * SosCallback mode 0, which sends the SOS once and reports the outcome on statusLabel; the close
 * control finishes the activity.
 */
package com.example.netsa_mobile;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.overlay.ui.CloseClickListener;
import app.overlay.ui.LockPadView;
import app.overlay.ui.LockScreenFlags;
import app.overlay.ui.SosCallback;

public class SosLockPadActivity extends Activity {
    public TextView statusLabel;
    /** Set once a stroke has started the SOS, so later strokes send nothing. */
    public boolean sosSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            LockScreenFlags.enableShowWhenLocked(this);
            LockScreenFlags.enableTurnScreenOn(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#E6120A10"));
        root.addView(new LockPadView(this, new SosCallback(this, 0)));
        statusLabel = new TextView(this);
        statusLabel.setText("Draw an L: straight down, then right");
        statusLabel.setTextColor(Color.WHITE);
        statusLabel.setGravity(Gravity.CENTER);
        root.addView(statusLabel, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new CloseClickListener(this));
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }
}
