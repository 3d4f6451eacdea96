/*
 * Groups single calls into Android APIs that older platform versions lack, so each call site can
 * sit behind its own SDK check. The dispatcher does this before using the long vibration on SDK 26
 * and above. The helpers cover vibration effects, the low-importance monitor notification channel
 * and its settings, foreground-service start and non-exported receiver registration.
 */
package app.overlay.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorSpace;
import android.os.VibrationEffect;
import android.view.View;

import com.example.netsa_mobile.SosProtectionService;
import io.flutter.embedding.android.FlutterView;

import java.util.Locale;

/**
 * Platform-version helpers used by the SOS dispatcher and the protection service.
 */
public abstract class SosPlatformHelper {

    public static VibrationEffect createShortVibration() {
        // Lasts 35 ms at the device default amplitude; the dispatcher's alert uses the 180 ms
        // effect further down.
        return VibrationEffect.createOneShot(35L, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static void noOp() {
    }

    public static void disableBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static NotificationChannel createMonitorChannel() {
        // Low importance posts the channel's notifications without sound; the channel must be
        // registered with NotificationManager before anything is posted to its id.
        return new NotificationChannel(
                "netsa_sos_monitor",
                "Protection monitor",
                NotificationManager.IMPORTANCE_LOW);
    }

    public static ColorSpace srgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static VibrationEffect createLongVibration() {
        return VibrationEffect.createOneShot(180L, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static Locale.LanguageRange languageRange(String tag) {
        return new Locale.LanguageRange(tag);
    }

    public static void noOpAlternate() {
    }

    public static void markImportantForAutofill(FlutterView view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static void setChannelDescription(NotificationChannel channel) {
        channel.setDescription("Keeps discreet emergency triggers ready.");
    }

    public static void launchForegroundService(Context context, Intent intent) {
        // The started service must call startForeground soon after it starts, or the platform
        // stops it with an error.
        context.startForegroundService(intent);
    }

    public static void registerSosReceiver(SosProtectionService service, BroadcastReceiver receiver, IntentFilter filters) {
        // RECEIVER_NOT_EXPORTED stops other apps from delivering broadcasts to this receiver.
        service.registerReceiver(receiver, filters, Context.RECEIVER_NOT_EXPORTED);
    }
}
