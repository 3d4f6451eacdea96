/*
 * Keeps two sliding windows of volume-key activity in static lists: press times for count-based
 * triggers and named key events for pattern triggers. TimestampFilter prunes both lists on each
 * call. Both synchronized methods share lastTriggerMillis, so a trigger from either one starts a 4
 * s cooldown. During the cooldown both return false without recording anything.
 */
package app.overlay.ui;

import android.os.SystemClock;

import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects volume-key press counts and patterns that trigger an SOS, with a 4 s cooldown after each trigger.
 */
public final class VolumeKeyDetector {

    public static long lastTriggerMillis;

    /**
     * Holds the time of the last auto-repeat key event; a new non-repeat press within 180 ms of it
     * is ignored.
     */
    public static volatile long lastPatternMillis;

    public static final VolumeKeyDetector INSTANCE = new VolumeKeyDetector();

    public static final ArrayList patternEvents = new ArrayList<>();

    public static final ArrayList pressTimes = new ArrayList<>();

    /** True when the most recent key events match the given key names in order. */
    public static boolean contains(List expected) {
        ArrayList events = patternEvents;
        // Example: events UP, DOWN, UP, DOWN against UP, DOWN, UP start comparing at index 1 and
        // fail; with fewer events than expected the result is false.
        if (events.size() >= expected.size()) {
            int start = events.size() - expected.size();
            int size = expected.size();
            for (int offset = 0; offset < size; offset++) {
                if (!Intrinsics.areEqual(((Pair) events.get(start + offset)).getFirst(), expected.get(offset))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final synchronized boolean registerPress(int requiredPresses) {
        long now = SystemClock.elapsedRealtime();
        // During the cooldown the press is not even recorded, so it can't count toward the next
        // trigger.
        if (now - lastTriggerMillis < 4000L) {
            return false;
        }
        ArrayList times = pressTimes;
        times.add(Long.valueOf(now));
        CollectionsKt.removeAll(times, new TimestampFilter(now, 0));
        // The required count is clamped to 3..7, so 10 becomes 7; presses older than 9 s were just
        // pruned, so with the minimum of three, presses at 0, 4 and 8 s trigger.
        if (times.size() >= RangesKt.coerceIn(requiredPresses, 3, 7)) {
            times.clear();
            lastTriggerMillis = now;
            return true;
        }
        return false;
    }

    public final synchronized boolean registerPattern(String keyName, String pattern, boolean isRepeat) {
        Intrinsics.checkNotNullParameter(pattern, "pattern");
        long now = SystemClock.elapsedRealtime();
        boolean matched = false;
        // A repeat event is still recorded and also refreshes the repeat timestamp; only
        // non-repeat events are filtered against it.
        if (isRepeat) {
            lastPatternMillis = now;
        } else if (now - lastPatternMillis < 180L) {
            return false;
        }
        if (now - lastTriggerMillis < 4000L) {
            return false;
        }
        ArrayList events = patternEvents;
        events.add(new Pair(keyName, Long.valueOf(now)));
        CollectionsKt.removeAll(events, new TimestampFilter(now, 1));
        // Switches on the pattern's hash and confirms with equals. "Any Volume ×5" fires on any
        // five key events within 3.5 s, and "Up-Down-Up" checks the last three keys. Every other
        // pattern text, including "Down ×3", needs three DOWN presses in a row.
        int hashCode = pattern.hashCode();
        if (hashCode != -1082748016) {
            if (hashCode != -783209894) {
                if (hashCode == 238636692 && pattern.equals("Up-Down-Up")) {
                    matched = contains(CollectionsKt.listOf(new String[]{"UP", "DOWN", "UP"}));
                } else {
                    matched = contains(CollectionsKt.listOf(new String[]{"DOWN", "DOWN", "DOWN"}));
                }
            } else if (pattern.equals("Down \u00d73")) {
                matched = contains(CollectionsKt.listOf(new String[]{"DOWN", "DOWN", "DOWN"}));
            } else {
                matched = contains(CollectionsKt.listOf(new String[]{"DOWN", "DOWN", "DOWN"}));
            }
        } else if (pattern.equals("Any Volume \u00d75")) {
            if (events.size() >= 5) {
                matched = true;
            }
        } else {
            matched = contains(CollectionsKt.listOf(new String[]{"DOWN", "DOWN", "DOWN"}));
        }
        if (matched) {
            events.clear();
            lastTriggerMillis = now;
        }
        return matched;
    }
}
