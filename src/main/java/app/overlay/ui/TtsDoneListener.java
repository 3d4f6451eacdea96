/*
 * When playback completes, sends a tts_done event to the SpeechController and then asks it to
 * release the player.
 */
package app.overlay.ui;

import android.media.MediaPlayer;

import kotlin.collections.MapsKt;
import kotlin.Pair;

import java.util.Map;

public final class TtsDoneListener implements MediaPlayer.OnCompletionListener {
    public final SpeechController speaker;

    public TtsDoneListener(SpeechController speaker) {
        this.speaker = speaker;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        Pair eventPair = new Pair("type", "tts_done");
        Map eventData = MapsKt.mapOf(eventPair);
        
        this.speaker.emit(eventData);
        // Release comes after the emit, once playback has already ended.
        this.speaker.releasePlayer();
    }
}
