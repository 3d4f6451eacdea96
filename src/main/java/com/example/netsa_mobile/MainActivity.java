/*
 * The app's one screen: the Flutter embedding draws it, and this activity wires the native side
 * to it. The "netsa_sos" and "netsa_voice" method channels go to SosChannelHandler and
 * VoiceChannelHandler; the "netsa_sos_events" and "netsa_voice_events" event channels hand their
 * sinks to MainHandler.pendingCallback and the SpeechController. Permission requests that the
 * handlers park here are answered from onRequestPermissionsResult.
 */
package com.example.netsa_mobile;

import android.provider.Settings;

import androidx.core.content.ContextCompat;

import app.common.SosHelpers;
import app.overlay.ui.MainHandler;
import app.overlay.ui.SosChannelHandler;
import app.overlay.ui.SosNativeConfig;
import app.overlay.ui.SpeechCleanupTask;
import app.overlay.ui.SpeechController;
import app.overlay.ui.VoiceChannelHandler;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FlutterActivity {
    /** Parked by SosChannelHandler's permission requests (code 4401). */
    public MethodChannel.Result pendingPermissionResult;
    /** Parked by VoiceChannelHandler's requestMicPermission (code 4402). */
    public MethodChannel.Result pendingMicPermissionResult;
    /**
     * Null until configureFlutterEngine runs, which onDestroy checks. Afterwards the voice method
     * handler and the voice event stream share this one instance.
     */
    public SpeechController speech;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        // Created before the voice channels are wired, because both the method handler and the
        // event stream handler use this same instance.
        speech = new SpeechController(this);
        new MethodChannel(messenger, "netsa_sos").setMethodCallHandler(new SosChannelHandler(this));
        new MethodChannel(messenger, "netsa_voice").setMethodCallHandler(new VoiceChannelHandler(speech, this));
        new EventChannel(messenger, "netsa_sos_events").setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // The sink goes into a static field, so SOS events go to whichever stream listened
                // last. onCancel drops it again.
                MainHandler.pendingCallback = events;
            }

            @Override
            public void onCancel(Object arguments) {
                MainHandler.pendingCallback = null;
            }
        });
        new EventChannel(messenger, "netsa_voice_events").setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                speech.eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                speech.eventSink = null;
            }
        });
    }

    private boolean granted(String permission) {
        // 0 is PackageManager.PERMISSION_GRANTED; a denied permission yields -1.
        return ContextCompat.checkSelfPermission(this, permission) == 0;
    }

    /** What the SOS screen shows: each permission the handlers ask for, and the protection state. */
    public Map<String, Object> buildStatusMap() {
        // The config is read fresh on each call, so protectionActive reflects its state at the
        // moment of the request.
        SosNativeConfig config = SosHelpers.loadSosConfig(this);
        Map<String, Object> status = new HashMap<>();
        status.put("fineLocation", granted("android.permission.ACCESS_FINE_LOCATION"));
        status.put("coarseLocation", granted("android.permission.ACCESS_COARSE_LOCATION"));
        status.put("backgroundLocation", granted("android.permission.ACCESS_BACKGROUND_LOCATION"));
        status.put("sendSms", granted("android.permission.SEND_SMS"));
        status.put("notifications", granted("android.permission.POST_NOTIFICATIONS"));
        status.put("microphone", granted("android.permission.RECORD_AUDIO"));
        // Drawing over other apps is a special setting, not a runtime permission, so it is read
        // from Settings rather than checkSelfPermission.
        status.put("overlay", Settings.canDrawOverlays(this));
        // Static flag set in the service's onCreate and cleared in its onDestroy.
        status.put("serviceRunning", SosProtectionService.isRunning);
        status.put("protectionActive", config.protectionActive);
        return status;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The reply is the whole status map whatever grantResults holds, so Flutter sees every
        // permission's state. The null check ignores a callback with no call waiting.
        if (requestCode == 4401 && pendingPermissionResult != null) {
            pendingPermissionResult.success(buildStatusMap());
            // A MethodChannel.Result may be answered only once, so it is cleared here; a later
            // callback with this code then does nothing.
            pendingPermissionResult = null;
        } else if (requestCode == 4402 && pendingMicPermissionResult != null) {
            // Rechecks the permission instead of reading grantResults, so an empty result array
            // still produces a plain boolean.
            pendingMicPermissionResult.success(granted("android.permission.RECORD_AUDIO"));
            pendingMicPermissionResult = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The cleanup is posted to the controller's handler and runs after any work already queued
        // there. The null check covers an activity destroyed before the engine was configured.
        if (speech != null) speech.handler.post(new SpeechCleanupTask(speech, 1));
        super.onDestroy();
    }
}
