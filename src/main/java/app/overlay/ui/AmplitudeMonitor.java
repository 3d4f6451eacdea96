/*
 * Samples the recorder's peak amplitude, emits it as an rms event, and reschedules itself on the
 * controller's handler every 100 ms until the recorder field is null.
 * SpeechController.stopRecording also removes it from the handler.
 */
package app.overlay.ui;

import android.media.MediaRecorder;

/** Emits the recorder's amplitude level every 100 ms while recording. */
public final class AmplitudeMonitor implements Runnable {
    public final SpeechController controller;

    public AmplitudeMonitor(SpeechController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        SpeechController c = controller;
        MediaRecorder recorder = c.recorder;
        if (recorder == null) return;
        Object amplitude;
        try { amplitude = recorder.getMaxAmplitude(); } catch (Throwable t) { amplitude = app.common.SosHelpers.wrapException(t); }
        Object value = amplitude;
        // When the result is an app.core.Failure instance, 0 is used instead. Example: 16383 / 3276.7 ≈ 5.0,
        // which is passed with bounds 0 and 10 to RangesKt.coerceIn.
        int amp0 = ((Number) (value instanceof app.core.Failure ? 0 : value)).intValue();
        float db = kotlin.ranges.RangesKt.coerceIn(amp0 / 3276.7f, 0f, 10f);
        c.emit(kotlin.collections.MapsKt.mapOf(
                new kotlin.Pair("type", "rms"),
                new kotlin.Pair("db", db)
        ));
        c.handler.postDelayed(this, 100L);
    }
}
