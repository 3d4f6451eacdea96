package com.example.netsa_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.common.SosHelpers;
import app.overlay.ui.OverlayHelper;
import app.overlay.ui.SosDispatcher;
import app.overlay.ui.SosNativeConfig;
import app.overlay.ui.VolumeKeyDetector;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** Starts the protection service with a saved config, as startProtectionService and saveConfig do. */
final class ProtectionHost {
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<SosProtectionService> controller;

    /** Clears the static state earlier tests leave in this class loader; the clock runs 10 s in, as on a phone. */
    ProtectionHost() {
        SosProtectionService.isRunning = false;
        OverlayHelper.textView = null;
        OverlayHelper.overlayFrame = null;
        SosDispatcher.lastDispatchMillis = 0;
        VolumeKeyDetector.lastTriggerMillis = 0;
        VolumeKeyDetector.lastPatternMillis = 0;
        VolumeKeyDetector.pressTimes.clear();
        VolumeKeyDetector.patternEvents.clear();
        idleFor(10_000);
    }

    /** Saves the config (protection on, no location) with overlay permission and starts the service. */
    SosProtectionService start(boolean lGesture, boolean lockPad, String volumePattern, boolean power, int presses) {
        ShadowSettings.setCanDrawOverlays(true);
        SosHelpers.saveSosConfig(app, new SosNativeConfig(lGesture, lockPad, true, volumePattern, power, presses,
                false, true, "Help"));
        controller = Robolectric.buildService(SosProtectionService.class).create().startCommand(0, 1);
        idleFor(0);
        return controller.get();
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idleFor(0);
    }

    void volume(int previous, int now) {
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", previous)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", now));
        idleFor(0);
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The trigger source of the dispatch saved by the dispatch thread, or null after 5 s. */
    String awaitDispatch() throws Exception {
        for (int i = 0; i < 500; i++) {
            String json = app.getSharedPreferences("netsa_sos_prefs", 0).getString("last_dispatch_json", null);
            if (json != null) return new JSONObject(json).getString("triggerSource");
            Thread.sleep(10);
        }
        return null;
    }
}
