/*
 * Runs the whole SOS send. dispatch queues a task on a single-thread executor, and that task calls
 * dispatchSos. dispatchSos debounces repeats and loads settings and contacts from preferences when
 * they aren't supplied. It can also find a location fix, taking the newest cached fix or else
 * making a short fresh request. It then builds the message, vibrates, and sends SMS to each
 * contact when SEND_SMS is granted, opening the SMS composer otherwise. Finally it builds a result
 * map that is saved as JSON, posted to the main thread and returned. Every caller shares the
 * static dispatch timestamp.
 */
package app.overlay.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.telephony.SmsManager;


import app.builders.ListBuilder;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import app.common.SosHelpers;
import app.compat.CompatApi;
import app.core.Failure;
import kotlin.Pair;
import app.core.ResultUnwrapper;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlin.text.StringsKt;
import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Sends the SOS message to the saved contacts, falling back to the SMS composer, and records the result.
 */
public final class SosDispatcher {

    /**
     * With a single thread, dispatches queued through dispatch never overlap.
     */
    public static final ExecutorService dispatchExecutor = Executors.newSingleThreadExecutor();

    public static void dispatch(Context context,
                                String triggerSource,
                                Function1 callback,
                                int index) {
        // Setting bit 0x10 in index discards the callback, so the result is only stored and
        // posted.
        Function1 cb = (index & 0x10) != 0 ? null : callback;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(triggerSource, "triggerSource");
        Context appContext = context.getApplicationContext();
        // Null contacts and settings make dispatchSos read both from preferences; the caller's own
        // context is kept so the composer activity can be started.
        SosDispatchTask task = new SosDispatchTask(appContext, context, triggerSource, null, null, cb);
        dispatchExecutor.execute(task);
    }

    /** Elapsed-realtime of the last dispatch; a repeat within 2.5 s returns the stored result instead. */
    public static volatile long lastDispatchMillis = 0L;

    /**
     * Sends the SOS SMS to the trusted contacts (with a maps link when location is enabled and available),
     * stores the outcome as the last dispatch and posts it to the main thread.
     */
    public static Map dispatchSos(Context context,
                                  Context pluginContext,
                                  String triggerSource,
                                  List contactsArg,
                                  SosNativeConfig settingsArg) {
        try {
            long now = SystemClock.elapsedRealtime();
            // Example: a last dispatch at 10,000 ms and now 11,200 ms gives 1,200 < 2,500, so the
            // stored record is returned without sending; with no stored record the dispatch runs
            // anyway.
            if (now - lastDispatchMillis < 2_500L) {
                Map cached = SosHelpers.loadLastDispatch(context);
                if (cached != null) {
                    return cached;
                }
            }
            // The timestamp is set before the slow steps, so the 2.5 s window counts from the
            // start of this dispatch.
            lastDispatchMillis = now;
            SosNativeConfig settings = settingsArg != null ? settingsArg : SosHelpers.loadSosConfig(context);
            int sentCount = 0;
            List contacts;
            if (contactsArg == null) {
                Intrinsics.checkNotNullParameter(context, "context");
                // Only the stored JSON is read here; a null read is replaced by an empty array
                // before parsing.
                String contactsJson = context.getApplicationContext().getSharedPreferences("netsa_sos_prefs", Context.MODE_PRIVATE).getString("contacts_json", "[]");
                contacts = SosHelpers.parseTrustedContacts(contactsJson != null ? contactsJson : "[]");
            } else {
                contacts = contactsArg;
            }
            // Location work happens only when settings ask for it and at least one location
            // permission is granted; every other path leaves bestLocation null.
            boolean wantedLocation = settings.includeLocation;
            boolean openedComposeApp = true;
            Location bestLocation;
            if (wantedLocation) {
                // Starts as success, so only a request that actually throws causes the early latch
                // release below.
                Object requestOutcome = Unit.INSTANCE;
                boolean hasFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean hasCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (hasFine || hasCoarse) {
                    Object locationService = context.getSystemService(Context.LOCATION_SERVICE);
                    LocationManager locationManager = locationService instanceof LocationManager ? (LocationManager) locationService : null;
                    if (locationManager != null) {
                        ListBuilder providersToTry = new ListBuilder(10);
                        // GPS needs fine permission; network and passive are tried with either
                        // permission.
                        if (hasFine) {
                            Object gpsEnabled;
                            try {
                                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            } catch (Throwable providerError) {
                                gpsEnabled = SosHelpers.wrapException(providerError);
                            }
                            // A provider check that throws counts as disabled rather than aborting
                            // the dispatch.
                            if ((Boolean) (gpsEnabled instanceof Failure ? Boolean.FALSE : gpsEnabled)) {
                                providersToTry.add(LocationManager.GPS_PROVIDER);
                            }
                        }
                        Object networkEnabled;
                        try {
                            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        } catch (Throwable providerError) {
                            networkEnabled = SosHelpers.wrapException(providerError);
                        }
                        if ((Boolean) (networkEnabled instanceof Failure ? Boolean.FALSE : networkEnabled)) {
                            providersToTry.add(LocationManager.NETWORK_PROVIDER);
                        }

                        // Passive is always added last, so the list is never empty and can still
                        // give a cached fix when both other providers are off.
                        providersToTry.add(LocationManager.PASSIVE_PROVIDER);
                        ListBuilder orderedProviders = SosHelpers.finishList(providersToTry);
                        ListIterator providerIterator = orderedProviders.listIterator(0);
                        bestLocation = null;

                        while (true) {
                            if (!providerIterator.hasNext()) {
                                break;
                            }
                            String provider = (String) providerIterator.next();
                            Object lastKnown;
                            try {
                                lastKnown = locationManager.getLastKnownLocation(provider);
                            } catch (Throwable providerError) {
                                lastKnown = SosHelpers.wrapException(providerError);
                            }
                            if (lastKnown instanceof Failure) {
                                lastKnown = null;
                            }
                            Location candidate = (Location) lastKnown;
                            // Keeps the candidate with the newest timestamp; on a tie the provider
                            // earlier in the list wins.
                            if (candidate == null || bestLocation != null && candidate.getTime() <= bestLocation.getTime()) {
                                continue;
                            }
                            bestLocation = candidate;
                        }
                        // Location.getTime is wall-clock UTC milliseconds, hence the comparison
                        // with currentTimeMillis. A fix taken 100,000 ms ago is at least 90,000 ms
                        // old and triggers a fresh request; a fix from 60,000 ms ago is used as
                        // is.
                        if (bestLocation == null || (System.currentTimeMillis() - bestLocation.getTime()) >= 90_000L) {
                            // No recent cached fix: ask the first non-passive provider and wait at most 3 seconds.
                            ListIterator freshIterator = orderedProviders.listIterator(0);
                            Object freshCandidate;
                            do {
                                if (!freshIterator.hasNext()) {
                                    freshCandidate = null;
                                    break;
                                }
                                freshCandidate = freshIterator.next();
                            } while (Intrinsics.areEqual((String) freshCandidate, LocationManager.PASSIVE_PROVIDER));
                            String freshProvider = (String) freshCandidate;
                            if (freshProvider != null) {
                                CountDownLatch latch = new CountDownLatch(1);
                                Ref.ObjectRef holder = new Ref.ObjectRef();
                                SingleLocationListener listener = null;
                                // Both paths deliver on the main thread while this thread blocks
                                // on the latch, so the wait relies on dispatchSos not running on
                                // the main thread.
                                if (Build.VERSION.SDK_INT >= 30) {
                                    try {
                                        CompatApi.requestCurrentLocation(locationManager, freshProvider, context.getMainExecutor(), new LocationConsumer(holder, latch));
                                    } catch (Throwable requestError) {
                                        requestOutcome = SosHelpers.wrapException(requestError);
                                    }
                                    // A request that throws releases the latch at once, so no time
                                    // is spent waiting for a fix that cannot come.
                                    if (ResultUnwrapper.exceptionOrNull(requestOutcome) != null) {
                                        latch.countDown();
                                    }
                                } else {
                                    listener = new SingleLocationListener(holder, latch);
                                    try {
                                        locationManager.requestSingleUpdate(freshProvider, listener, Looper.getMainLooper());
                                    } catch (Throwable requestError) {
                                        requestOutcome = SosHelpers.wrapException(requestError);
                                    }
                                    if (ResultUnwrapper.exceptionOrNull(requestOutcome) != null) {
                                        latch.countDown();
                                    }
                                }

                                try {
                                    // Waits at most 3 s; a timeout or an interrupt just leaves the
                                    // holder empty, and the dispatch continues.
                                    latch.await(3L, TimeUnit.SECONDS);
                                } catch (Throwable awaitError) {
                                    SosHelpers.wrapException(awaitError);
                                }
                                // A single update that never came stays registered until removed.
                                if (listener != null) locationManager.removeUpdates(listener);

                                Location freshLocation = (Location) holder.element;
                                // A fresh fix replaces the cached one only if it arrived;
                                // otherwise the stale cached fix, if there is one, is still used.
                                if (freshLocation != null) {
                                    bestLocation = freshLocation;
                                }
                            }
                        }
                    } else {
                        bestLocation = null;
                    }
                } else {
                    bestLocation = null;
                }
            } else {
                bestLocation = null;
            }
            String mapsLink;
            if (bestLocation != null) {
                // Locale.US forces a dot as the decimal separator, with six decimals, so a
                // latitude of 51.5 becomes 51.500000.
                mapsLink = String.format(Locale.US, "https://maps.google.com/?q=%.6f,%.6f", Arrays.copyOf(new Object[]{Double.valueOf(bestLocation.getLatitude()), Double.valueOf(bestLocation.getLongitude())}, 2));
            } else {
                mapsLink = null;
            }
            String customMsg = StringsKt.trim(settings.customMessage).toString();
            String message = customMsg.length() == 0 ? "SOS! I need urgent help." : customMsg;
            StringBuilder body = new StringBuilder();
            body.append(message);
            // The unavailable note is added only when location was requested, so users who turned
            // location off get the bare message.
            if (mapsLink != null) {
                body.append(' ');
                body.append(mapsLink);
            } else if (settings.includeLocation) {
                body.append(" (Location unavailable)");
            }

            String payload = body.toString();

            // Vibrates for 180 ms through whatever API each SDK level offers: the default vibrator
            // on 31+, a VibrationEffect on 26 to 30, and the legacy millisecond call below that.
            // Any error is swallowed so sending still goes ahead.
            try {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 31) {
                    VibratorManager vm = context.getSystemService(VibratorManager.class);
                    if (vm != null) {
                        Vibrator defaultVibrator = vm.getDefaultVibrator();
                        if (defaultVibrator != null) {
                            defaultVibrator.vibrate(SosPlatformHelper.createLongVibration());
                        }
                    }
                } else {
                    Object systemService = context.getSystemService(Context.VIBRATOR_SERVICE);
                    Vibrator vibrator = systemService instanceof Vibrator ? (Vibrator) systemService : null;
                    if (sdk >= 26) {
                        if (vibrator != null) {
                            vibrator.vibrate(SosPlatformHelper.createLongVibration());
                        }
                    } else if (vibrator != null) {
                        vibrator.vibrate(180L);
                    }
                }
            } catch (Throwable vibrateError) {
                SosHelpers.wrapException(vibrateError);
            }

            String composeAppError;
            if (contacts.isEmpty()) {
                composeAppError = "No saved emergency contacts on this device.";
                // With no contacts, nothing is sent and the composer is not opened.
                openedComposeApp = false;
            } else {
                boolean hasSendSmsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
                if (hasSendSmsPermission) {
                    // SDK 31+ gets the manager as a system service; older versions use the static
                    // default.
                    SmsManager smsManager = Build.VERSION.SDK_INT >= 31 ? context.getSystemService(SmsManager.class) : SmsManager.getDefault();
                    if (smsManager != null) {
                        // The message is split once and reused for every contact.
                        ArrayList<String> parts = smsManager.divideMessage(payload);
                        sentCount = 0;
                        composeAppError = null;
                        for (EmergencyContact contact : (List<EmergencyContact>) contacts) {
                            String rawPhone = contact.phone;
                            Pattern pattern = Pattern.compile("[^+0-9]");
                            Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                            Intrinsics.checkNotNullParameter(rawPhone, "input");
                            // Keeps only digits and plus signs, so "+1 (555) 010-9999" becomes
                            // "+15550109999"; a number with no digits becomes empty and is
                            // skipped.
                            String phone = pattern.matcher(rawPhone).replaceAll("");
                            Intrinsics.checkNotNullExpressionValue(phone, "replaceAll(...)");
                            if (phone.length() == 0) {
                                openedComposeApp = true;
                                continue;
                            }
                            try {
                                int partCount = parts.size();
                                openedComposeApp = true;
                                // A message longer than one SMS part goes out as multipart, so the
                                // recipient gets the whole text.
                                if (partCount > 1) {
                                    smsManager.sendMultipartTextMessage(phone, null, parts, null, null);
                                } else {
                                    smsManager.sendTextMessage(phone, null, payload, null, null);
                                }
                                ++sentCount;
                            } catch (Exception sendError) {
                                // A send failure is recorded and the loop moves on; with several
                                // failures only the last message is kept, and sentCount counts
                                // successes only.
                                composeAppError = sendError.getMessage();
                                if (composeAppError == null) {
                                    composeAppError = kotlin.jvm.internal.Intrinsics.stringPlus("Failed to send SMS to ", contact.phone);
                                }
                            }
                        }
                    } else {
                        composeAppError = "SMS service unavailable on this device.";
                        sentCount = 0;
                    }
                } else {
                    composeAppError = null;
                    sentCount = 0;
                }

                // The composer fallback runs only when nothing was sent, whether because of
                // missing permission, a missing SMS service or every send failing. It also needs
                // the caller to have supplied a source context.
                if (sentCount == 0 && pluginContext != null) {
                    // Recipients are the raw contact phones joined with commas through
                    // OverlayCallback index 0.
                    String recipients = CollectionsKt.joinToString(contacts, ",", "", "", -1, "...", new OverlayCallback(0));
                    Intent smsIntent = new Intent("android.intent.action.SENDTO");
                    smsIntent.setData(Uri.parse("smsto:" + Uri.encode(recipients)));
                    // sms_body pre-fills the composer with the same payload the direct send would
                    // have used.
                    smsIntent.putExtra("sms_body", payload);
                    smsIntent.addFlags(268435456);

                    try {
                        pluginContext.startActivity(smsIntent);
                    } catch (Exception startError) {
                        // usedComposerFallback ends up true only when this start did not throw;
                        // every path that skips the composer sets it to false.
                        openedComposeApp = false;
                    }
                    if (openedComposeApp && composeAppError == null && !hasSendSmsPermission) {
                        composeAppError = "SEND_SMS permission not granted; opened SMS app.";
                    }
                } else {
                    // Reached when something was sent or there is no source context; without
                    // permission the missing-permission error is recorded, while a partial send
                    // keeps any per-contact failure message.
                    if (!hasSendSmsPermission && composeAppError == null) {
                        composeAppError = "SEND_SMS permission not granted.";
                    }
                    openedComposeApp = false;
                }
            }

            // Example: 2 of 3 contacts sent with a fix gives "Sent SOS SMS + location to 2 of 3
            // contact(s).".
            String statusSummary;
            if (contacts.isEmpty()) {
                statusSummary = "No saved emergency contacts.";
            } else if (sentCount > 0 && mapsLink != null) {
                statusSummary = "Sent SOS SMS + location to " + sentCount + " of " + contacts.size() + " contact(s).";
            } else if (sentCount > 0) {
                statusSummary = "Sent SOS SMS to " + sentCount + " of " + contacts.size() + " contact(s).";
            } else if (openedComposeApp) {
                statusSummary = "Opened SMS composer with SOS message.";
            } else {
                statusSummary = composeAppError != null ? composeAppError : "Could not send SOS SMS.";
            }

            // The time is formatted in UTC so the literal Z suffix is accurate.
            DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The same map is saved, posted to the main thread and returned, so all three see the
            // same keys.
            Map mapOf = MapsKt.mapOf(new Pair[]{
                    new Pair("triggerSource", triggerSource),
                    new Pair("timestampIso", isoFormat.format(new Date())),
                    new Pair("messageBody", payload),
                    new Pair("recipientCount", Integer.valueOf(contacts.size())),
                    new Pair("sentCount", Integer.valueOf(sentCount)),
                    new Pair("statusSummary", statusSummary),
                    new Pair("latitude", bestLocation != null ? Double.valueOf(bestLocation.getLatitude()) : null),
                    new Pair("longitude", bestLocation != null ? Double.valueOf(bestLocation.getLongitude()) : null),
                    new Pair("mapsUrl", mapsLink),
                    new Pair("usedComposerFallback", Boolean.valueOf(openedComposeApp)),
                    new Pair("errorMessage", composeAppError)
            });

            Intrinsics.checkNotNullParameter(context, "context");
            JSONObject json = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) mapOf.entrySet()) {
                String entryKey = (String) entry.getKey();
                Object value = entry.getValue();
                // Null entries are skipped, so a missing fix or error leaves those keys out of the
                // stored JSON while the returned map still holds them.
                if (value != null) {
                    json.put(entryKey, value);
                }
            }
            // apply writes asynchronously, so the stored record can lag slightly behind the
            // return.
            context.getApplicationContext()
                    .getSharedPreferences("netsa_sos_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("last_dispatch_json", json.toString())
                    .apply();

            // Index 2 is posted through the shared main-looper handler, so the result reaches the
            // main thread.
            MainHandler.handler.post(new DeferredAction(2, mapOf));
            return mapOf;
        } catch (Throwable thrown) {
            // Any throwable, including a checked JSONException from JSONObject.put, leaves
            // unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
