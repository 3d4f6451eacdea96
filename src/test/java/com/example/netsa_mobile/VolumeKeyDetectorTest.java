package com.example.netsa_mobile;

import static org.junit.Assert.assertEquals;

import app.overlay.ui.VolumeKeyDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VolumeKeyDetectorTest {
    private final VolumeKeyDetector detector = VolumeKeyDetector.INSTANCE;

    public VolumeKeyDetectorTest() {
        new ProtectionHost(); // clears the detector's static windows, clock 10 s in
    }

    private List<Boolean> presses(int count, int required) {
        List<Boolean> results = new ArrayList<>();
        for (int i = 0; i < count; i++) results.add(detector.registerPress(required));
        return results;
    }

    private List<Boolean> keys(String pattern, String... names) {
        List<Boolean> results = new ArrayList<>();
        for (String name : names) results.add(detector.registerPattern(name, pattern, false));
        return results;
    }

    @Test
    public void theRequiredPressCountIsClampedToSeven() {
        assertEquals(List.of(false, false, false, false, false, false, true), presses(7, 10));
    }

    @Test
    public void pressesOlderThanNineSecondsAndKeysOlderThanThreeAndAHalfNoLongerCount() {
        presses(2, 3);
        keys("Down ×3", "DOWN", "DOWN");
        ProtectionHost.idleFor(3_501);
        assertEquals(List.of(false, false, true), keys("Down ×3", "DOWN", "DOWN", "DOWN"));
        ProtectionHost.idleFor(5_500); // 9 001 ms after the first presses, past the cooldown
        assertEquals(List.of(false, false, true), presses(3, 3));
    }

    @Test
    public void aTriggerStartsAFourSecondCooldownForPressesAndPatterns() {
        presses(3, 3);
        ProtectionHost.idleFor(3_000);
        assertEquals(List.of(false, false), presses(2, 3));
        assertEquals(List.of(false, false, false, false, false), keys("Any Volume ×5", "UP", "UP", "UP", "UP", "UP"));
        ProtectionHost.idleFor(1_000);
        // The presses made during the cooldown were not recorded.
        assertEquals(List.of(false, false, true), presses(3, 3));
    }

    @Test
    public void aKeyWithin180MillisecondsOfAnAutoRepeatIsIgnored() {
        assertEquals(false, detector.registerPattern("DOWN", "Down ×3", true));
        assertEquals(List.of(false), keys("Down ×3", "DOWN"));
        ProtectionHost.idleFor(180);
        assertEquals(List.of(false, true), keys("Down ×3", "DOWN", "DOWN"));
    }

    @Test
    public void downTimesThreeNeedsThreeDownsInARowAndAnyVolumeTimesFiveAnyFiveKeys() {
        assertEquals(List.of(false, false, false, false, false, true),
                keys("Down ×3", "DOWN", "DOWN", "UP", "DOWN", "DOWN", "DOWN"));
        ProtectionHost.idleFor(4_000);
        assertEquals(List.of(false, false, false, false, true), keys("Any Volume ×5", "UP", "DOWN", "DOWN", "UP", "UP"));
    }
}
