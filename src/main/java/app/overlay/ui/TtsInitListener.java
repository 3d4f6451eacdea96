/*
 * Completes TTS engine start-up. On success it wires up progress events and speaks any text queued
 * on the controller while the engine was initializing; on failure it reports tts_error.
 */
package app.overlay.ui;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final SpeechController controller;
    public final String language;

    public TtsInitListener(SpeechController controller, String language) {
        this.controller = controller;
        this.language = language;
    }

    @Override
    public void onInit(int status) {
        boolean ok = status == TextToSpeech.SUCCESS;
        SpeechController c = controller;
        String language = this.language;
        // ttsReady mirrors the init status before either branch runs. On failure, the queued text
        // and language are left in place.
        c.ttsReady = ok;
        if (!ok) {
            c.emit(kotlin.collections.MapsKt.mapOf(
                    new kotlin.Pair("type", "tts_error"),
                    new kotlin.Pair("message", "Device speech engine unavailable.")
            ));
            return;
        }
        TextToSpeech t = c.tts;
        if (t != null) t.setOnUtteranceProgressListener(new TtsProgressListener(c));
        String text = c.pendingText;
        String lang = c.pendingLanguage;
        // Cleared before speaking so the queued text is spoken only once. The constructor's
        // language is used when none was queued, and null or empty text is skipped.
        c.pendingText = null;
        c.pendingLanguage = null;
        if (lang == null) lang = language;
        if (text != null && text.length() != 0) {
            c.speak(text, lang);
        }
    }

}
