/*
 * Holds the shared state for speech recognition, text-to-speech and audio recording, which the
 * task and listener classes read and write directly. emit posts every event to a main-looper
 * handler, and cancelListening posts recognizer teardown there too. stopRecording stops recording
 * synchronously and unschedules AmplitudeMonitor, while speak needs an engine already set in tts.
 */
package app.overlay.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.example.netsa_mobile.MainActivity;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** Bridges native speech recognition + text-to-speech + a fallback recorder to an event sink. */
public final class SpeechController {
    public volatile io.flutter.plugin.common.EventChannel.EventSink eventSink;
    public final Context context;
    public final Handler handler;
    public SpeechRecognizer recognizer;
    public MediaRecorder recorder;
    public File outputFile;
    public AmplitudeMonitor amplitudeTask;
    public TextToSpeech tts;
    public boolean ttsReady;
    /**
     * Text and language waiting for the engine to finish initializing; TtsInitListener consumes
     * them and SpeechCleanupTask clears them.
     */
    public String pendingText;
    public String pendingLanguage;
    public MediaPlayer player;

    public SpeechController(MainActivity context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        // The application context is kept, so the controller does not hold onto the activity.
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /** Posts a [payload] event to the main handler. */
    public final void emit(Map<String, ?> payload) {
        handler.post(new DeferredAction2(3, this, payload));
    }

    /** Stops and releases the audio player; safe to call when none is active. */
    public final void releasePlayer() {
        MediaPlayer player = this.player;
        if (player != null) {
            try {
                if (player.isPlaying()) player.stop();
                player.release();
            } catch (Throwable ignored) { }
        }
        this.player = null;
    }

    /** Speaks [text] in [language], falling back to US English; does nothing without an engine. */
    public final void speak(String text, String language) {
        TextToSpeech engine = this.tts;
        if (engine == null) return;
        Locale locale = Locale.forLanguageTag(languageTag(language));
        // isLanguageAvailable returns a negative code for a missing or unsupported locale. If
        // neither the requested locale nor US English is available, the engine keeps its current
        // language.
        if (engine.isLanguageAvailable(locale) >= 0) engine.setLanguage(locale);
        else if (engine.isLanguageAvailable(Locale.US) >= 0) engine.setLanguage(Locale.US);
        String utteranceId = UUID.randomUUID().toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(utteranceId, "toString(...)");
        // QUEUE_FLUSH drops anything still queued, and each utterance gets a fresh random id so
        // progress callbacks fire for it.
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    /** Stops recording; returns the file path if [save] and the file holds data, and deletes the file when not saving. */
    public final String stopRecording(boolean save) {
        AmplitudeMonitor amp = amplitudeTask;
        if (amp != null) handler.removeCallbacks(amp);
        amplitudeTask = null;
        MediaRecorder recorder = this.recorder;
        if (recorder == null) return null;
        File output = outputFile;
        // Fields are cleared before stop and release, and failures from those calls are swallowed,
        // so a failed stop still leaves no recorder behind. When saving, a missing or 0-byte file
        // returns null.
        this.recorder = null;
        this.outputFile = null;
        try { recorder.stop(); } catch (Throwable ignored) { }
        try { recorder.release(); } catch (Throwable ignored) { }
        if (save) {
            return (output != null && output.exists() && output.length() > 0) ? output.getAbsolutePath() : null;
        } else {
            try { if (output != null) output.delete(); } catch (Throwable ignored) { }
        }
        return null;
    }

    /** Discards any recording, then cancels recognition and, if [notify], emits a canceled event. */
    public final void cancelListening(boolean notify) {
        // The recorder is torn down right away on the caller's thread, while recognizer
        // cancellation is posted to the main handler.
        if (recorder != null) stopRecording(false);
        handler.post(new CancelRecognitionTask(this, notify));
    }

    public static String languageTag(String language) {
        // Maps am, om and ti to their -ET tags and everything else to en-US. language must be
        // non-null, because a switch on a String calls hashCode.
        switch (language) {
            case "am": return "am-ET";
            case "om": return "om-ET";
            case "ti": return "ti-ET";
            default: return "en-US";
        }
    }
}
