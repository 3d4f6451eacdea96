/*
 * Foreground service that keeps the discreet SOS triggers armed while protection is on. It posts
 * the monitor notification, shows the floating edge handle, and listens for screen and volume
 * broadcasts through ScreenStateReceiver type 0, which counts power presses, matches volume
 * patterns and schedules the lock-screen pad.
 */
package com.example.netsa_mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.overlay.ui.DeferredAction2;
import app.overlay.ui.OverlayHelper;
import app.overlay.ui.ScreenStateReceiver;
import app.overlay.ui.SosPlatformHelper;
import app.overlay.ui.SurfaceApi;

public class SosProtectionService extends Service {
    public static boolean isRunning;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The delayed lock-pad launch (DeferredAction2 kind 2), or null when none is queued. */
    public DeferredAction2 pendingTask;
    /** elapsedRealtime of the last lock-pad launch. */
    public long lastActionTime;
    /** Set when the lock pad was launched since the last screen-off. */
    public boolean overlayDismissed;
    private ScreenStateReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = SosPlatformHelper.createMonitorChannel();
            SosPlatformHelper.setChannelDescription(channel);
            SosPlatformHelper.disableBadge(channel);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, channel.getId());
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle("SOS protection is on")
                .setContentText("Keeps discreet emergency triggers ready.")
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SurfaceApi.startSosForeground(this, notification);
        } else {
            startForeground(4109, notification);
        }
        isRunning = true;
        receiver = new ScreenStateReceiver(this, 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SosPlatformHelper.registerSosReceiver(this, receiver, filter);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OverlayHelper.minimizeOverlay(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        if (pendingTask != null) handler.removeCallbacks(pendingTask);
        pendingTask = null;
        isRunning = false;
        OverlayHelper.minimizeOverlay(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
