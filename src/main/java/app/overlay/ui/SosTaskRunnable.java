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

    public SosTaskRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void run() {
        String string;
        Object obj = this.first;
        Object obj2 = this.third;
        Object obj3 = this.second;
        switch (this.mode) {
            case 0:
                Map map = (Map) obj;
                TextView textView = (TextView) obj3;
                Context context = (Context) obj2;
                // A missing or non-String statusSummary falls back to "Alert finished".
                Object obj4 = map.get("statusSummary");
                if (obj4 instanceof String) {
                    string = (String) obj4;
                } else {
                    string = null;
                }
                if (string == null) {
                    string = "Alert finished";
                }
                textView.setText(string);
                // The overlay closes 1200 ms later through OverlayTask mode 0, which leaves the
                // summary readable for that time.
                OverlayHelper.mainHandler.postDelayed(new OverlayTask(context, 0), 1200L);
                return;
            default:
                SpeechController speechController = (SpeechController) obj;
                String str = (String) obj3;
                String str2 = (String) obj2;
                TextToSpeech textToSpeech = speechController.tts;
                if (textToSpeech == null) {
                    // The engine is created here on first use, and the text and language wait on
                    // the controller meanwhile. Those slots hold a single request, so a later call
                    // made before the engine is ready replaces an earlier one.
                    speechController.pendingText = str;
                    speechController.pendingLanguage = str2;
                    speechController.tts = new TextToSpeech(speechController.context, new TtsInitListener(speechController, str2));
                    return;
                } else {
                    if (textToSpeech != null && speechController.ttsReady) {
                        speechController.speak(str, str2);
                        return;
                    } else {
                        // engine still initialising: keep the request until it is ready
                        speechController.pendingText = str;
                        speechController.pendingLanguage = str2;
                        return;
                    }
                }
        }
    }
}
