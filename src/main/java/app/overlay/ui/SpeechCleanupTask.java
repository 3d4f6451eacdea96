/*
 * Runs one of three teardown steps on a shared SpeechController, chosen by mode: 0 asks the
 * recognizer to stop listening, 1 releases the audio player and shuts the TTS engine down, and any
 * other value interrupts current speech. Engine exceptions are swallowed, so the controller field
 * resets after them still run.
 */
package app.overlay.ui;

import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

/** Stops listening, shuts down the TTS engine, or stops current speech, depending on [mode]. */
public final class SpeechCleanupTask implements Runnable {
    public final int mode;
    public final SpeechController controller;

    public SpeechCleanupTask(SpeechController controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                SpeechController c = controller;
                try {
                    SpeechRecognizer recognizer = c.recognizer;
                    // stopListening lets the recognizer finish with the audio heard so far and
                    // keeps the recognizer object, unlike CancelRecognitionTask, which destroys
                    // it.
                    if (recognizer != null) recognizer.stopListening();
                } catch (Throwable ignored) { }
                return;
            }
            case 1: {
                SpeechController c = controller;
                c.releasePlayer();
                try {
                    TextToSpeech engine = c.tts;
                    if (engine != null) engine.stop();
                    engine = c.tts;
                    if (engine != null) engine.shutdown();
                } catch (Throwable ignored) { }
                // Cleared even when stop or shutdown threw, so SpeechController.speak returns
                // early until a new engine is set.
                c.tts = null;
                c.ttsReady = false;
                return;
            }
            default: {
                SpeechController c = controller;
                // Dropping queued text keeps a later TtsInitListener.onInit from speaking it.
                c.pendingText = null;
                c.pendingLanguage = null;
                try {
                    TextToSpeech engine = c.tts;
                    if (engine != null) engine.stop();
                } catch (Throwable ignored) { }
                c.releasePlayer();
                // tts_done is emitted even though speech was cut short, so listeners see the same
                // end event as for a finished utterance.
                c.emit(kotlin.collections.MapsKt.mapOf(
                        new kotlin.Pair("type", "tts_done")
                ));
                return;
            }
        }
    }
}
