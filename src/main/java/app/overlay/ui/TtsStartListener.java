/*
 * When a MediaPlayer finishes preparing, sends a tts_start event to the SpeechController and then
 * starts playback.
 */
package app.overlay.ui;

import android.media.MediaPlayer;

import kotlin.collections.MapsKt;
import kotlin.Pair;

import java.util.Map;

public final class TtsStartListener implements MediaPlayer.OnPreparedListener {
    public final SpeechController speaker;

    public TtsStartListener(SpeechController speaker) {
        this.speaker = speaker;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        Pair eventPair = new Pair("type", "tts_start");
        Map eventData = MapsKt.mapOf(eventPair);
        
        // The event is emitted before start(), so receivers see tts_start before any audio plays.
        this.speaker.emit(eventData);
        player.start();
    }
}
