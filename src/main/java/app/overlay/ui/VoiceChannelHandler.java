/*
 * Dispatches method-channel calls by the name in call.method for speech output, voice input and
 * microphone permission, and answers each one through result.success, or through
 * result.notImplemented when the name is null or unknown. Work on the speech side is posted to the controller's handler as tasks
 * (SpeechCleanupTask, SosTaskRunnable, SpeechStartTask), so the reply does not wait for that work.
 * Voice input takes one of two paths. One is the platform speech recognizer. The other is a
 * MediaRecorder writing to a cache file, whose recorder and file are kept on the controller so
 * that stopListening can finish the recording.
 */
package app.overlay.ui;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.speech.SpeechRecognizer;

import app.common.SosHelpers;
import com.example.netsa_mobile.MainActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Map;

/**
 * Holds the shared SpeechController, whose context, handler and recorder fields every branch
 * reads, and the activity used only for the permission prompt.
 */
public final class VoiceChannelHandler implements MethodChannel.MethodCallHandler {
    public final SpeechController state;
    public final MainActivity activity;

    public VoiceChannelHandler(SpeechController state, MainActivity activity) {
        this.state = state;
        this.activity = activity;
    }

    /**
     * Reads the method name from call.method and named arguments through call.argument. Each case
     * returns right after replying, so the final result.notImplemented is reached only for a null
     * name or a name outside the switch.
     */
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        SpeechController controller = this.state;
        Context context = controller.context;
        Handler handler = controller.handler;
        String method = call.method;
        if (method != null) {
            // Only speakText replaces this default with the call's language argument;
            // startListening applies its own "en" default.
            String defaultLanguage = "en";
            switch (method) {
                case "speakText": {
                    String text = call.argument("text");
                    String textOrEmpty = text == null ? "" : text;
                    String language = call.argument("language");
                    if (language != null) {
                        defaultLanguage = language;
                    }
                    // Speech starts only when the result of StringsKt.trim is non-empty. An empty or
                    // missing text still answers true.
                    String trimmed = kotlin.text.StringsKt.trim(textOrEmpty).toString();
                    if (trimmed.length() != 0) {
                        // The kind-2 cleanup task is queued ahead of the speak task, so on this
                        // handler it runs first. playAudioUrl and stopSpeaking post the same
                        // cleanup.
                        handler.post(new SpeechCleanupTask(controller, 2));
                        handler.post(new SosTaskRunnable(controller, trimmed, defaultLanguage, 1));
                    }
                    result.success(Boolean.TRUE);
                    return;
                }
                case "startListening": {
                    String language = call.argument("language");
                    if (language == null) {
                        language = "en";
                    }
                    Boolean preferRecorderValue = call.argument("preferRecorder");
                    // A missing or null preferRecorder counts as false, so the recognizer path is
                    // the default.
                    boolean preferRecorder = preferRecorderValue != null ? preferRecorderValue.booleanValue() : false;
                    Map map;
                    // Listening starts only when this returns 0 for RECORD_AUDIO. Any other value
                    // gives the permission error map and leaves controller state untouched.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0) {
                        // Passes false here, while the cancelListening case passes true. Either
                        // way it runs before both start paths.
                        controller.cancelListening(false);
                        // Only these languages go through the platform speech recognizer
                        boolean recognizerLanguage = language.equals("en") || language.equals("am");
                        // The recorder path is taken when preferRecorder is true, when the
                        // language is outside the two listed (for example "fr"), or when
                        // recognition is unavailable.
                        if (!preferRecorder && recognizerLanguage && SpeechRecognizer.isRecognitionAvailable(context)) {
                            handler.post(new SpeechStartTask(controller, language, 1));
                            map = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("started", Boolean.TRUE),
                                    new kotlin.Pair("mode", "speech_recognizer"));
                        } else {
                            File cacheDir = context.getCacheDir();
                            // Every recording reuses this one path, so an older file is deleted
                            // first. A failed delete is only wrapped and does not stop recording.
                            File file = new File(cacheDir, "netsa_voice_input.m4a");
                            try {
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Throwable throwable) {
                                SosHelpers.wrapException(throwable);
                            }
                            // The context-taking constructor is used on SDK 31 and above, and the
                            // no-argument one below that.
                            MediaRecorder recorder = Build.VERSION.SDK_INT >= 31
                                    ? PlatformCompat.newMediaRecorder(context)
                                    : new MediaRecorder();
                            Object outcome;
                            try {
                                // These setters must run in this order before prepare and start,
                                // as MediaRecorder requires. Any exception in the block lands in
                                // the catch below.
                                recorder.setAudioSource(1);
                                recorder.setOutputFormat(2);
                                recorder.setAudioEncoder(3);
                                recorder.setAudioEncodingBitRate(64000);
                                recorder.setAudioSamplingRate(16000);
                                recorder.setOutputFile(file.getAbsolutePath());
                                recorder.prepare();
                                recorder.start();
                                // Recorder and file are stored only after start succeeds, so
                                // stopListening finds a recorder only for a running session.
                                controller.recorder = recorder;
                                controller.outputFile = file;
                                controller.emit(kotlin.collections.MapsKt.mapOf(new kotlin.Pair("type", "listening"), new kotlin.Pair("mode", "recorder")));
                                // Any earlier monitor is removed from the handler before a new one
                                // is posted. The new monitor first runs 100 ms later.
                                AmplitudeMonitor previous = controller.amplitudeTask;
                                if (previous != null) {
                                    handler.removeCallbacks(previous);
                                }
                                AmplitudeMonitor monitor = new AmplitudeMonitor(controller);
                                controller.amplitudeTask = monitor;
                                handler.postDelayed(monitor, 100L);
                                outcome = Boolean.TRUE;
                            } catch (Throwable throwable) {
                                outcome = SosHelpers.wrapException(throwable);
                            }
                            // A non-null value from app.core.ResultUnwrapper.exceptionOrNull marks the failure case. The recorder
                            // is then released and the controller fields cleared, which keeps
                            // stopListening off its recorder branch.
                            if (app.core.ResultUnwrapper.exceptionOrNull(outcome) != null) {
                                try {
                                    recorder.release();
                                } catch (Throwable throwable) {
                                    SosHelpers.wrapException(throwable);
                                }
                                controller.recorder = null;
                                controller.outputFile = null;
                                outcome = Boolean.FALSE;
                            }
                            // By this point outcome is Boolean.TRUE from the try block, or
                            // Boolean.FALSE set just above.
                            if ((Boolean) outcome) {
                                map = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("started", Boolean.TRUE),
                                        new kotlin.Pair("mode", "recorder"));
                            } else {
                                map = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("started", Boolean.FALSE),
                                        new kotlin.Pair("error", "Could not access microphone."));
                            }
                        }
                    } else {
                        map = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("started", Boolean.FALSE),
                                new kotlin.Pair("error", "Microphone permission required."));
                    }
                    result.success(map);
                    return;
                }
                case "cancelListening":
                    controller.cancelListening(true);
                    result.success(Boolean.TRUE);
                    return;
                case "hasMicPermission":
                    // Only reports the current permission and never prompts; requestMicPermission
                    // does the prompting.
                    result.success(androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0);
                    return;
                case "playAudioUrl": {
                    String url = call.argument("url");
                    if (url == null) {
                        url = "";
                    }
                    // A missing url is treated like an empty one: the reply is false and nothing
                    // is posted.
                    if (url.length() == 0) {
                        result.success(Boolean.FALSE);
                        return;
                    }
                    handler.post(new SpeechCleanupTask(controller, 2));
                    // Kind 0 receives the url, whereas startListening posts kind 1 with a
                    // language.
                    handler.post(new SpeechStartTask(controller, url, 0));
                    result.success(Boolean.TRUE);
                    return;
                }
                case "stopSpeaking": {
                    handler.post(new SpeechCleanupTask(controller, 2));
                    result.success(Boolean.TRUE);
                    return;
                }
                case "stopListening": {
                    Map map;
                    // A stored recorder selects recorder mode. Otherwise a kind-0 cleanup is
                    // posted and the reply reports recognizer mode as stopped, without checking
                    // whether the recognizer was running.
                    if (controller.recorder != null) {
                        // A null path gives the "No recorded audio." error. A non-null path is
                        // both emitted as a recorded_file event and returned in the map.
                        String path = controller.stopRecording(true);
                        if (path != null) {
                            controller.emit(kotlin.collections.MapsKt.mapOf(new kotlin.Pair("type", "recorded_file"), new kotlin.Pair("path", path)));
                            map = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("stopped", Boolean.TRUE),
                                    new kotlin.Pair("mode", "recorder"),
                                    new kotlin.Pair("path", path));
                        } else {
                            map = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("stopped", Boolean.FALSE),
                                    new kotlin.Pair("error", "No recorded audio."));
                        }
                    } else {
                        handler.post(new SpeechCleanupTask(controller, 0));
                        map = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("stopped", Boolean.TRUE),
                                new kotlin.Pair("mode", "speech_recognizer"));
                    }
                    result.success(map);
                    return;
                }
                case "requestMicPermission": {
                    // If permission is already granted, the reply is true at once and no prompt is
                    // shown.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0) {
                        result.success(Boolean.TRUE);
                        return;
                    }
                    MainActivity mainActivity = this.activity;
                    MethodChannel.Result pending = mainActivity.pendingMicPermissionResult;
                    // An earlier parked result is answered false before being replaced, so it is
                    // not left without a reply.
                    if (pending != null) {
                        pending.success(Boolean.FALSE);
                    }
                    mainActivity.pendingMicPermissionResult = result;
                    // Answered through the activity's permission callback for request code 4402
                    androidx.core.app.ActivityCompat.requestPermissions(mainActivity, new String[]{"android.permission.RECORD_AUDIO"}, 4402);
                    return;
                }
                default:
                    break;
            }
        }
        // Reached for a null method name or one that no case matches.
        result.notImplemented();
    }
}
