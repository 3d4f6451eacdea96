/*
 * On a MediaPlayer error, sends a tts_error event with a fixed message and then has the
 * SpeechController release the player. The what and extra codes are not used.
 */
package app.overlay.ui;

import android.media.MediaPlayer;

import kotlin.collections.MapsKt;
import kotlin.Pair;

import java.util.Map;

public final class TtsErrorListener implements MediaPlayer.OnErrorListener {
    public final SpeechController speaker;

    public TtsErrorListener(SpeechController speaker) {
        this.speaker = speaker;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        Pair typePair = new Pair("type", "tts_error");
        Pair messagePair = new Pair("message", "Could not play voice audio.");
        Map eventData = MapsKt.mapOf(typePair, messagePair);
        
        this.speaker.emit(eventData);
        this.speaker.releasePlayer();
        // Returning true marks the error as handled, so MediaPlayer does not also call its
        // completion listener. No tts_done follows a tts_error.
        return true;
    }
}
