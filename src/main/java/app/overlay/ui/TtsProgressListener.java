/*
 * Turns the three utterance callbacks into tts_start, tts_done and tts_error events on the
 * controller, ignoring the utterance id.
 */
package app.overlay.ui;

import android.speech.tts.UtteranceProgressListener;

/** Utterance progress listener turning TTS progress into controller events. */
public final class TtsProgressListener extends UtteranceProgressListener {
    public final SpeechController controller;

    public TtsProgressListener(SpeechController controller) {
        this.controller = controller;
    }

    @Override
    public void onStart(String utteranceId) {
        // These callbacks can arrive off the main thread; emit reposts each payload to the
        // controller's main handler.
        controller.emit(kotlin.collections.MapsKt.mapOf(
                new kotlin.Pair("type", "tts_start")
        ));
    }

    @Override
    public void onDone(String utteranceId) {
        controller.emit(kotlin.collections.MapsKt.mapOf(
                new kotlin.Pair("type", "tts_done")
        ));
    }

    @Override
    public void onError(String utteranceId) {
        controller.emit(kotlin.collections.MapsKt.mapOf(
                new kotlin.Pair("type", "tts_error"),
                new kotlin.Pair("message", "Could not speak text.")
        ));
    }

}
