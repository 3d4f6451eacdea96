/*
 * Handles method-channel calls from the SOS screen against the MainActivity held in target. It
 * reads and writes contacts, language and config in the "netsa_sos_prefs" preferences, starts and
 * stops the protection service, opens system settings screens and requests permissions. Permission
 * requests park the result in the activity's pendingPermissionResult and ask with request code
 * 4401, and an earlier parked result is first answered with the status map. triggerSos hands its
 * work to SosDispatcher's executor and answers later through a ResultForwarder. The reply callback
 * reads a "handled" flag from a JSON reply and passes it on.
 */
package app.overlay.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.common.SosHelpers;
import com.example.netsa_mobile.MainActivity;
import com.example.netsa_mobile.SosProtectionService;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SosChannelHandler implements MethodChannel.MethodCallHandler, BasicMessageChannel.Reply<Object> {
    /**
     * What target holds depends on the role: onMethodCall casts it to MainActivity, while reply
     * casts it to SosChannelHandler and passes the flag to that handler's own target as
     * KeyEventChannel.EventResponseHandler.
     */
    public final Object target;

    public SosChannelHandler(Object target) {
        this.target = target;
    }

    /**
     * Every case replies and returns. Only triggerSos and the two permission-request paths leave
     * the reply for later.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MainActivity mainActivity = (MainActivity) target;
        String method = call.method;
        if (method != null) {
            // Fallback contacts value shared by loadLocalState and saveContacts.
            String emptyContacts = "[]";
            switch (method) {
                case "loadLocalState": {
                    String storedContacts = mainActivity.getApplicationContext()
                            .getSharedPreferences("netsa_sos_prefs", 0)
                            .getString("contacts_json", "[]");
                    // Guards against a null from getString even though a default was given, so
                    // contactsJson is never null.
                    String contactsJson = storedContacts != null ? storedContacts : emptyContacts;
                    kotlin.Pair contactsEntry = new kotlin.Pair("contactsJson", contactsJson);
                    SosNativeConfig config = SosHelpers.loadSosConfig(mainActivity);
                    // Copies each SosNativeConfig field into a map under the same key. The reply
                    // then combines contacts, config, status, lastDispatch and language into one
                    // map.
                    Map configMap = kotlin.collections.MapsKt.mapOf(
                            new kotlin.Pair("lGestureEnabled", config.lGestureEnabled),
                            new kotlin.Pair("lockScreenPadEnabled", config.lockScreenPadEnabled),
                            new kotlin.Pair("volumePatternEnabled", config.volumePatternEnabled),
                            new kotlin.Pair("volumePattern", config.volumePattern),
                            new kotlin.Pair("powerPatternEnabled", config.powerPatternEnabled),
                            new kotlin.Pair("powerPressCount", config.powerPressCount),
                            new kotlin.Pair("includeLocation", config.includeLocation),
                            new kotlin.Pair("protectionActive", config.protectionActive),
                            new kotlin.Pair("customMessage", config.customMessage));
                    kotlin.Pair configEntry = new kotlin.Pair("config", configMap);
                    kotlin.Pair statusEntry = new kotlin.Pair("status", mainActivity.buildStatusMap());
                    Map lastDispatch = SosHelpers.loadLastDispatch(mainActivity);
                    kotlin.Pair lastDispatchEntry = new kotlin.Pair("lastDispatch", lastDispatch);
                    String storedLanguage = mainActivity.getApplicationContext()
                            .getSharedPreferences("netsa_sos_prefs", 0)
                            .getString("app_language", "English");
                    // "English" is the default here and in saveLanguage, so a first launch and a
                    // null save give the same value.
                    String language = storedLanguage == null ? "English" : storedLanguage;
                    result.success(kotlin.collections.MapsKt.mapOf(contactsEntry, configEntry, statusEntry, lastDispatchEntry,
                            new kotlin.Pair("language", language)));
                    return;
                }
                case "requestBackgroundLocation": {
                    // Either fine or coarse location counts as foreground location.
                    boolean hasLocation = androidx.core.content.ContextCompat.checkSelfPermission(mainActivity, "android.permission.ACCESS_FINE_LOCATION") == 0
                            || androidx.core.content.ContextCompat.checkSelfPermission(mainActivity, "android.permission.ACCESS_COARSE_LOCATION") == 0;
                    // A prompt is shown only on SDK 29 and above, when foreground location is held
                    // and background location is not. For example, on SDK 28, or with no
                    // foreground location, the status map is returned at once.
                    if (Build.VERSION.SDK_INT >= 29 && hasLocation
                            && androidx.core.content.ContextCompat.checkSelfPermission(mainActivity, "android.permission.ACCESS_BACKGROUND_LOCATION") != 0) {
                        // An earlier parked result is answered with the current status map before
                        // this one takes its place.
                        MethodChannel.Result pending = mainActivity.pendingPermissionResult;
                        if (pending != null) {
                            pending.success(mainActivity.buildStatusMap());
                        }
                        mainActivity.pendingPermissionResult = result;
                        androidx.core.app.ActivityCompat.requestPermissions(mainActivity, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 4401);
                        return;
                    }
                    result.success(mainActivity.buildStatusMap());
                    return;
                }
                case "saveLanguage": {
                    String language = call.argument("language");
                    String value = language == null ? "English" : language;
                    mainActivity.getApplicationContext().getSharedPreferences("netsa_sos_prefs", 0).edit()
                            .putString("app_language", value).apply();
                    // apply writes in the background, so the null reply can arrive before the
                    // value reaches disk.
                    result.success(null);
                    return;
                }
                case "openAccessibilitySettings": {
                    Object outcome;
                    try {
                        mainActivity.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                        outcome = Boolean.TRUE;
                    } catch (Throwable throwable) {
                        outcome = SosHelpers.wrapException(throwable);
                    }
                    // A wrapped failure that is an app.core.Failure becomes FALSE. The cast relies on any
                    // other outcome being the Boolean.TRUE set in the try block.
                    result.success((Boolean) (outcome instanceof app.core.Failure ? Boolean.FALSE : outcome));
                    return;
                }
                case "saveContacts": {
                    String contactsJson = call.argument("contactsJson");
                    String value = contactsJson != null ? contactsJson : emptyContacts;
                    mainActivity.getApplicationContext().getSharedPreferences("netsa_sos_prefs", 0).edit()
                            .putString("contacts_json", value).apply();
                    result.success(null);
                    return;
                }
                case "launchLockScreenPad": {
                    SosHelpers.launchSosLockPad(mainActivity);
                    // Replies true whatever launchSosLockPad did, because any outcome of that call is
                    // not checked.
                    result.success(Boolean.TRUE);
                    return;
                }
                case "startProtectionService": {
                    // protectionActive is saved as true first. The start attempt follows, and its
                    // failure only changes the reply to false.
                    SosHelpers.saveSosConfig(mainActivity,
                            SosNativeConfig.withProtectionActive(SosHelpers.loadSosConfig(mainActivity), true));
                    Object outcome;
                    try {
                        SosHelpers.startProtectionService(mainActivity);
                        outcome = Boolean.TRUE;
                    } catch (Throwable throwable) {
                        outcome = SosHelpers.wrapException(throwable);
                    }
                    result.success((Boolean) (outcome instanceof app.core.Failure ? Boolean.FALSE : outcome));
                    return;
                }
                case "openOverlaySettings": {
                    Object outcome;
                    try {
                        mainActivity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                Uri.parse("package:" + mainActivity.getPackageName())));
                        outcome = Boolean.TRUE;
                    } catch (Throwable throwable) {
                        outcome = SosHelpers.wrapException(throwable);
                    }
                    result.success((Boolean) (outcome instanceof app.core.Failure ? Boolean.FALSE : outcome));
                    return;
                }
                case "openSystemEmergencySosSettings": {
                    Object outcome;
                    try {
                        // Open the first of these settings screens that exists on the device
                        Iterator iterator = kotlin.collections.CollectionsKt.listOf(new Intent[]{new Intent("android.settings.EMERGENCY_SETTINGS"),
                                new Intent("android.settings.SAFETY_CENTER"),
                                new Intent("android.settings.SETTINGS")}).iterator();
                        boolean launched = false;
                        while (iterator.hasNext()) {
                            Intent intent = (Intent) iterator.next();
                            if (intent.resolveActivity(mainActivity.getPackageManager()) == null) {
                                continue;
                            }
                            mainActivity.startActivity(intent);
                            launched = true;
                            break;
                        }
                        // Stays false when none of the three intents resolves, and the reply is
                        // then false without an exception.
                        outcome = launched;
                    } catch (Throwable throwable) {
                        outcome = SosHelpers.wrapException(throwable);
                    }
                    result.success((Boolean) (outcome instanceof app.core.Failure ? Boolean.FALSE : outcome));
                    return;
                }
                case "saveConfig": {
                    // Non-Map arguments skip saving altogether, but the reply is still null.
                    Object arguments = call.arguments;
                    Map map;
                    if (arguments instanceof Map) {
                        map = (Map) arguments;
                    } else {
                        map = null;
                    }
                    if (map != null) {
                        SosNativeConfig config = SosHelpers.sosConfigFromMap(map);
                        SosHelpers.saveSosConfig(mainActivity, config);
                        // Cases: an active config with the service stopped starts the service, and
                        // a start failure is wrapped and ignored. If the service is running, the
                        // overlay is minimized whatever protectionActive says. An inactive config
                        // with no service does nothing.
                        if (config.protectionActive && !SosProtectionService.isRunning) {
                            try {
                                SosHelpers.startProtectionService(mainActivity);
                            } catch (Throwable throwable) {
                                SosHelpers.wrapException(throwable);
                            }
                        } else if (SosProtectionService.isRunning) {
                            OverlayHelper.minimizeOverlay(mainActivity);
                        }
                    }
                    result.success(null);
                    return;
                }
                case "getStatus": {
                    // Minimizes the overlay before building the status map, whenever the service
                    // is running.
                    if (SosProtectionService.isRunning) {
                        OverlayHelper.minimizeOverlay(mainActivity);
                    }
                    result.success(mainActivity.buildStatusMap());
                    return;
                }
                case "stopProtectionService": {
                    // The reverse of startProtectionService: protectionActive is saved as false,
                    // an OverlayTask of kind 3 is posted to the main handler, and the service is
                    // stopped. The reply is true without waiting for any of these.
                    SosHelpers.saveSosConfig(mainActivity,
                            SosNativeConfig.withProtectionActive(SosHelpers.loadSosConfig(mainActivity), false));
                    Context applicationContext = mainActivity.getApplicationContext();
                    OverlayHelper.mainHandler.post(new OverlayTask(applicationContext, 3));
                    mainActivity.getApplicationContext()
                            .stopService(new Intent(mainActivity.getApplicationContext(), SosProtectionService.class));
                    result.success(Boolean.TRUE);
                    return;
                }
                case "triggerSos": {
                    String triggerSource = call.argument("triggerSource");
                    // A missing triggerSource defaults to "Manual SOS".
                    String source = triggerSource == null ? "Manual SOS" : triggerSource;
                    String contactsJson = call.argument("contactsJson");
                    Map configMap = call.argument("config");
                    // Contacts and config are persisted only when supplied. They are parsed again
                    // for the dispatch task, and null is passed for whichever was missing.
                    if (contactsJson != null) {
                        mainActivity.getApplicationContext().getSharedPreferences("netsa_sos_prefs", 0).edit()
                                .putString("contacts_json", contactsJson).apply();
                    }
                    if (configMap != null) {
                        SosHelpers.saveSosConfig(mainActivity, SosHelpers.sosConfigFromMap(configMap));
                    }
                    List contacts = contactsJson != null ? SosHelpers.parseTrustedContacts(contactsJson) : null;
                    // sosConfigFromMap runs a second time on the same map, so the saved config and
                    // the one handed to the task come from separate calls.
                    SosNativeConfig config = configMap != null ? SosHelpers.sosConfigFromMap(configMap) : null;
                    // Branch 0 makes the forwarder answer this result on the UI thread through
                    // DeferredAction2. This case therefore returns without replying.
                    ResultForwarder forwarder = new ResultForwarder(mainActivity, result, 0);
                    Context applicationContext = mainActivity.getApplicationContext();
                    SosDispatcher.dispatchExecutor.execute(
                            new SosDispatchTask(applicationContext, mainActivity, source, contacts, config, forwarder));
                    return;
                }
                case "requestPermissions": {
                    // Collects each permission that is not yet granted.
                    app.builders.ListBuilder missing = new app.builders.ListBuilder(10);
                    if (androidx.core.content.ContextCompat.checkSelfPermission(mainActivity, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                        missing.add("android.permission.ACCESS_FINE_LOCATION");
                    }
                    if (androidx.core.content.ContextCompat.checkSelfPermission(mainActivity, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                        missing.add("android.permission.ACCESS_COARSE_LOCATION");
                    }
                    if (androidx.core.content.ContextCompat.checkSelfPermission(mainActivity, "android.permission.SEND_SMS") != 0) {
                        missing.add("android.permission.SEND_SMS");
                    }
                    // POST_NOTIFICATIONS is asked for only on SDK 33 and above.
                    if (Build.VERSION.SDK_INT >= 33
                            && androidx.core.content.ContextCompat.checkSelfPermission(mainActivity, "android.permission.POST_NOTIFICATIONS") != 0) {
                        missing.add("android.permission.POST_NOTIFICATIONS");
                    }
                    app.builders.ListBuilder permissions = SosHelpers.finishList(missing);
                    // With nothing missing, the status map is returned at once and no prompt is
                    // shown.
                    if (permissions.isEmpty()) {
                        result.success(mainActivity.buildStatusMap());
                        return;
                    }
                    MethodChannel.Result pending = mainActivity.pendingPermissionResult;
                    if (pending != null) {
                        pending.success(mainActivity.buildStatusMap());
                    }
                    mainActivity.pendingPermissionResult = result;
                    // Uses request code 4401, the same code as requestBackgroundLocation, and both
                    // paths park their result in pendingPermissionResult.
                    androidx.core.app.ActivityCompat.requestPermissions(mainActivity, (String[]) permissions.toArray(new String[0]), 4401);
                    return;
                }
                default:
                    break;
            }
        }
        // Reached for a null method name or one that no case matches.
        result.notImplemented();
    }

    /**
     * handled stays false when the reply is null, or when getBoolean throws JSONException, which
     * is logged. The flag is always passed on to the owner's target.
     */
    @Override
    public void reply(Object reply) {
        SosChannelHandler owner = (SosChannelHandler) target;
        boolean handled = false;
        if (reply != null) {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException jsonException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + jsonException);
            }
        }
        ((KeyEventChannel.EventResponseHandler) owner.target).onFrameworkResponse(handled);
    }
}
