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
        try { amplitude = recorder.getMaxAmplitude(); } catch (Throwable t) { amplitude = a.a_2.h(t); }
        Object value = amplitude;
        // When the result is an e0.c_2 instance, 0 is used instead. Example: 16383 / 3276.7 ≈ 5.0,
        // which is passed with bounds 0 and 10 to h0.g_2.g.
        int amp0 = ((Number) (value instanceof e0.c_2 ? 0 : value)).intValue();
        float db = h0.g_2.g(amp0 / 3276.7f, 0f, 10f);
        c.emit(f0.p_2.U(
                new e0.b("type", "rms"),
                new e0.b("db", db)
        ));
        c.handler.postDelayed(this, 100L);
    }
}
