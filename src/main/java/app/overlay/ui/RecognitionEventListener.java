/*
 * Translates SpeechRecognizer callbacks into controller events: listening when ready, rms with the
 * raw level, processing at end of speech, partial and final text, and error with a readable
 * message. Each event goes through SpeechController.emit keyed by type, and beginning-of-speech,
 * buffer and generic events are ignored. SpeechStartTask installs one instance on each recognizer
 * it creates.
 */
package app.overlay.ui;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/** {@link RecognitionListener} bridge translating system recognizer events into controller events. */
public final class RecognitionEventListener implements RecognitionListener {
    public final SpeechController controller;

    public RecognitionEventListener(SpeechController controller) {
        this.controller = controller;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        controller.emit(kotlin.collections.MapsKt.mapOf(
                new kotlin.Pair("type", "listening"),
                new kotlin.Pair("mode", "speech_recognizer")
        ));
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // The recognizer's level is passed through unscaled, unlike AmplitudeMonitor, which scales
        // recorder amplitude into the same rms event type.
        controller.emit(kotlin.collections.MapsKt.mapOf(
                new kotlin.Pair("type", "rms"),
                new kotlin.Pair("db", rmsdB)
        ));
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        controller.emit(kotlin.collections.MapsKt.mapOf(
                new kotlin.Pair("type", "processing")
        ));
    }

    @Override
    public void onError(int error) {
        SpeechController c = controller;
        // Codes 1 and 2 share one message, as do 12 and 13. Any other unlisted code, for example
        // 11, becomes "Could not recognize speech (11).".
        String message = error == 1 || error == 2 ? "Network error during speech recognition."
                : error == 3 ? "Microphone audio error."
                : error == 4 ? "Speech recognition server unavailable."
                : error == 6 ? "No speech detected."
                : error == 7 ? "No speech heard. Try speaking closer to the mic."
                : error == 9 ? "Microphone permission required."
                : (error == 12 || error == 13) ? "Language not installed for on-device speech."
                : error == 8 ? "Speech recognizer is busy. Try again."
                : error == 5 ? "Speech recognizer canceled."
                : "Could not recognize speech (" + error + ").";
        // Codes 2, 4, 12 and 13 set canFallbackToRecorder. Code 1 shares the network message but
        // is not included.
        boolean fallback = error == 4
                || error == 2
                || error == 12
                || error == 13;
        c.emit(kotlin.collections.MapsKt.mapOf(
                new kotlin.Pair("type", "error"),
                new kotlin.Pair("code", error),
                new kotlin.Pair("message", message),
                new kotlin.Pair("canFallbackToRecorder", fallback)
        ));
    }

    @Override
    public void onResults(Bundle results) {
        // Only the first match is used, in line with the one-result limit that SpeechStartTask
        // requests; its text goes through StringsKt.trim before the empty check.
        ArrayList<String> matches = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String best1 = matches == null || matches.isEmpty() ? null : matches.get(0);
        String best = best1 == null ? null : kotlin.text.StringsKt.trim(best1).toString();
        if (best == null) best = "";
        SpeechController c = controller;
        if (best.length() > 0) {
            c.emit(kotlin.collections.MapsKt.mapOf(
                    new kotlin.Pair("type", "final"),
                    new kotlin.Pair("text", best)
            ));
        } else {
            // An empty result is reported as an error without a code key, unlike the events from
            // onError.
            c.emit(kotlin.collections.MapsKt.mapOf(
                    new kotlin.Pair("type", "error"),
                    new kotlin.Pair("message", "No speech heard. Please try again.")
            ));
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> matches = partialResults == null ? null : partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String best1 = matches == null || matches.isEmpty() ? null : matches.get(0);
        String best = best1 == null ? null : kotlin.text.StringsKt.trim(best1).toString();
        if (best == null) best = "";
        // Empty partials are dropped silently; only onResults turns empty text into an error.
        if (best.length() > 0) {
            controller.emit(kotlin.collections.MapsKt.mapOf(
                    new kotlin.Pair("type", "partial"),
                    new kotlin.Pair("text", best)
            ));
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

}
