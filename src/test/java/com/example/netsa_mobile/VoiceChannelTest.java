/*
 * Tests the "netsa_voice" channel: text to speech through ShadowTextToSpeech, the microphone
 * permission check, recorder mode that writes a file, and recognizer mode that reports recognised
 * text. Events reach flutter.voiceEvents as maps tagged with a "type" key, and a main-looper idle
 * is needed before posted events appear. Permissions, and for the recognizer a registered
 * recognition service, are set up before the call that needs them.
 */
package com.example.netsa_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VoiceChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the "type" key every voice event map carries.
     */
    private static Object type(Object event) {
        return ((Map<?, ?>) event).get("type");
    }

    @Test
    public void speakTextAnswersAndReportsTheUtterance() {
        FlutterSide flutter = new FlutterSide();
        // speakText answers true at once, before the speech engine has initialised.
        assertEquals(List.of(true), flutter.call("netsa_voice", "speakText", Collections.singletonMap("text", "  Help  ")));
        shadowOf(Looper.getMainLooper()).idle();
        // Before the engine reports init, the first event is already tts_done.
        assertEquals("tts_done", type(flutter.voiceEvents.get(0)));
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A successful init lets the queued text be spoken, with its surrounding spaces trimmed to
        // "Help".
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Help", shadowOf(engine).getLastSpokenText());
        // tts_start can appear anywhere after the earlier events, so the check searches the whole
        // list.
        assertTrue(flutter.voiceEvents.stream().anyMatch(event -> "tts_start".equals(type(event))));
        assertEquals(List.of(true), flutter.call("netsa_voice", "stopSpeaking", null));
        // Without a URL argument playAudioUrl answers false.
        assertEquals(List.of(false), flutter.call("netsa_voice", "playAudioUrl", null));
    }

    @Test
    public void listeningNeedsTheMicrophone() {
        FlutterSide flutter = new FlutterSide();
        // No RECORD_AUDIO grant, so the check answers false and startListening replies with an
        // error map.
        assertEquals(List.of(false), flutter.call("netsa_voice", "hasMicPermission", null));
        Map<?, ?> reply = (Map<?, ?>) flutter.call("netsa_voice", "startListening", null).get(0);
        assertEquals("Microphone permission required.", reply.get("error"));
    }

    @Test
    public void recorderPathRecordsAndReportsTheFile() throws IOException {
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        FlutterSide flutter = new FlutterSide();
        // preferRecorder selects recorder mode instead of the speech recognizer.
        Map<?, ?> reply = (Map<?, ?>) flutter.call("netsa_voice", "startListening",
                Collections.singletonMap("preferRecorder", true)).get(0);
        assertEquals(true, reply.get("started"));
        assertEquals("recorder", reply.get("mode"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("listening", type(flutter.voiceEvents.get(0)));
        // Robolectric's recorder writes nothing; write what the device's recorder would.
        File output = new File(shadowOf(flutter.activity.speech.recorder).getOutputPath());
        // Four bytes make the output file exist with content, as a device recording would.
        Files.write(output.toPath(), new byte[] {0, 0, 0, 24});
        Map<?, ?> stopped = (Map<?, ?>) flutter.call("netsa_voice", "stopListening", null).get(0);
        assertEquals(true, stopped.get("stopped"));
        // stopListening reports the recorder's output path, and the last event repeats that path.
        assertEquals(output.getAbsolutePath(), stopped.get("path"));
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> last = (Map<?, ?>) flutter.voiceEvents.get(flutter.voiceEvents.size() - 1);
        assertEquals("recorded_file", last.get("type"));
        assertEquals(output.getAbsolutePath(), last.get("path"));
    }

    @Test
    public void recognizerPathReportsTheText() {
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        ComponentName service = new ComponentName("com.example.recognizer", "com.example.recognizer.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        // A service answering the RecognitionService intent makes a recognizer available, so
        // startListening without preferRecorder picks speech_recognizer.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        FlutterSide flutter = new FlutterSide();
        Map<?, ?> reply = (Map<?, ?>) flutter.call("netsa_voice", "startListening", null).get(0);
        assertEquals("speech_recognizer", reply.get("mode"));
        shadowOf(Looper.getMainLooper()).idle();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("help me")));
        // Delivering results produces a final event carrying the recognised text.
        shadowOf(recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> last = (Map<?, ?>) flutter.voiceEvents.get(flutter.voiceEvents.size() - 1);
        assertEquals("final", last.get("type"));
        assertEquals("help me", last.get("text"));
        assertEquals(List.of(true), flutter.call("netsa_voice", "cancelListening", null));
    }
}
