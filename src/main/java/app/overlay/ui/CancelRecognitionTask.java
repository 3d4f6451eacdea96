/*
 * Cancels and destroys the controller's recognizer, then clears the field and optionally emits a
 * canceled event; SpeechController.cancelListening posts it to the main handler.
 */
package app.overlay.ui;

import android.speech.SpeechRecognizer;

/** Cancels an in-flight recognition and, if [notify], emits a canceled event. */
public final class CancelRecognitionTask implements Runnable {
    public final SpeechController controller;
    public final boolean notify;

    public CancelRecognitionTask(SpeechController controller, boolean notify) {
        this.controller = controller;
        this.notify = notify;
    }

    @Override
    public void run() {
        SpeechController c = controller;
        boolean notify = this.notify;
        try {
            SpeechRecognizer recognizer = c.recognizer;
            if (recognizer != null) recognizer.cancel();
            recognizer = c.recognizer;
            // destroy follows cancel so the instance is released. The field is cleared even if
            // either call threw, which lets SpeechStartTask create a fresh recognizer.
            if (recognizer != null) recognizer.destroy();
        } catch (Throwable ignored) { }
        c.recognizer = null;
        if (notify) {
            c.emit(kotlin.collections.MapsKt.mapOf(
                    new kotlin.Pair("type", "canceled")
            ));
        }
    }

}
