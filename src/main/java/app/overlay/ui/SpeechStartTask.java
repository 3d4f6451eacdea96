/*
 * Starts one of two speech sessions on a SpeechController, chosen by mode. Mode 0 plays the audio
 * at source through a new MediaPlayer, and any other value starts a fresh SpeechRecognizer with
 * source as the language code. Playback progress reaches the controller through the three
 * listeners attached before prepareAsync, and recognition events arrive through
 * RecognitionEventListener. In both cases results go back out as events via SpeechController.emit.
 */
package app.overlay.ui;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

/** Plays audio from [source], or starts the speech recognizer for language [source], depending on [mode]. */
public final class SpeechStartTask implements Runnable {
    public final int mode;
    public final SpeechController controller;
    public final String source;

    public SpeechStartTask(SpeechController controller, String source, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.source = source;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                SpeechController c = controller;
                String source = this.source;
                Object value;
                MediaPlayer p = null;
                try {
                    p = new MediaPlayer();
                    // Attributes are set before the data source and preparation, and they tag the
                    // stream as speech for accessibility use.
                    p.setAudioAttributes(new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY).build());
                    p.setDataSource(source);
                    p.setOnPreparedListener(new TtsStartListener(c));
                    p.setOnCompletionListener(new TtsDoneListener(c));
                    p.setOnErrorListener(new TtsErrorListener(c));
                    // prepareAsync returns at once, and what happens once the player is prepared
                    // is up to TtsStartListener. The player is stored in c.player only after every
                    // setup call above returned without throwing.
                    p.prepareAsync();
                    c.player = p;
                    value = kotlin.Unit.INSTANCE;
                } catch (Throwable t) {
                    if (p != null) p.release();
                    value = app.common.SosHelpers.wrapException(t);
                }
                // A non-null Throwable from app.core.ResultUnwrapper.exceptionOrNull(value) is reported as tts_error, using "Audio
                // playback failed." when its message is null.
                Throwable e = app.core.ResultUnwrapper.exceptionOrNull(value);
                if (e != null) {
                    c.emit(kotlin.collections.MapsKt.mapOf(
                            new kotlin.Pair("type", "tts_error"),
                            new kotlin.Pair("message", e.getMessage() == null ? "Audio playback failed." : e.getMessage())
                    ));
                }
                return;
            }
            default: {
                SpeechController c = controller;
                try {
                    SpeechRecognizer old = c.recognizer;
                    // A new recognizer is built for each session, so any previous one is destroyed
                    // first and its errors are ignored.
                    if (old != null) old.destroy();
                } catch (Throwable ignored) { }
                SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(c.context);
                c.recognizer = recognizer;
                recognizer.setRecognitionListener(new RecognitionEventListener(c));
                String lang = source;
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Both language extras get the same tag. For example, source "ti" gives "ti-ET",
                // and any code other than am, om or ti gives "en-US".
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, SpeechController.languageTag(lang));
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, SpeechController.languageTag(lang));
                // Partial results feed RecognitionEventListener.onPartialResults. One result is
                // enough because onResults reads only the first match.
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                recognizer.startListening(intent);
                return;
            }
        }
    }

}
