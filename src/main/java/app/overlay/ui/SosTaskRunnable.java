/*
 * Runs one of two deferred UI tasks chosen by mode, with its three inputs passed as untyped
 * objects. Mode 0 takes a result map, a TextView and a Context; it shows the map's statusSummary
 * and schedules the overlay to close. Any other mode takes a SpeechController, the text and a
 * language. It either speaks at once or stores the request and starts the text-to-speech engine.
 */
package app.overlay.ui;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import java.util.Map;

public final class SosTaskRunnable implements Runnable {
    // 0: show the alert summary, other: speak text through the speech controller
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    public SosTaskRunnable(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        String text;
        switch (this.mode) {
            case 0:
                Map map = (Map) first;
                TextView textView = (TextView) second;
                Context context = (Context) third;
                // A missing or non-String statusSummary falls back to "Alert finished".
                Object summary = map.get("statusSummary");
                if (summary instanceof String) {
                    text = (String) summary;
                } else {
                    text = null;
                }
                if (text == null) {
                    text = "Alert finished";
                }
                textView.setText(text);
                // The overlay closes 1200 ms later through OverlayTask mode 0, which leaves the
                // summary readable for that time.
                OverlayHelper.mainHandler.postDelayed(new OverlayTask(context, 0), 1200L);
                return;
            default:
                SpeechController speechController = (SpeechController) first;
                String speechText = (String) second;
                String language = (String) third;
                TextToSpeech textToSpeech = speechController.tts;
                if (textToSpeech == null) {
                    // The engine is created here on first use, and the text and language wait on
                    // the controller meanwhile. Those slots hold a single request, so a later call
                    // made before the engine is ready replaces an earlier one.
                    speechController.pendingText = speechText;
                    speechController.pendingLanguage = language;
                    speechController.tts = new TextToSpeech(speechController.context, new TtsInitListener(speechController, language));
                    return;
                } else {
                    if (textToSpeech != null && speechController.ttsReady) {
                        speechController.speak(speechText, language);
                        return;
                    } else {
                        // engine still initialising: keep the request until it is ready
                        speechController.pendingText = speechText;
                        speechController.pendingLanguage = language;
                        return;
                    }
                }
        }
    }
}
