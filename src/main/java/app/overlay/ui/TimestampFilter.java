/*
 * The volume-key detector passes this to removeIf with cutoffMillis set to the current time;
 * returning true drops the entry from the sliding window.
 */
package app.overlay.ui;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Removal predicate: index 0 drops press times older than 9 s, any other index drops key events older than 3.5 s.
 */
public final class TimestampFilter implements Function1 {

    public TimestampFilter(long cutoffMillis, int index) {
        this.index = index;
        this.cutoffMillis = cutoffMillis;
    }

    @Override public final Object invoke(Object it) {
        switch (index) {
            case 0: {
                long pressTime = (Long) it;
                // Example: now 20,000 and a press at 10,500 give 9,500 > 9,000, so the press is
                // removed; a press exactly 9 s old is kept.
                return cutoffMillis - pressTime > 9_000L;
            }
            default: {
                Pair event = (Pair) it;
                Intrinsics.checkNotNullParameter(event, "it");
                long eventTime = ((Number) event.getSecond()).longValue();
                // The timestamp is read from the pair's value; the key holds the key name.
                return cutoffMillis - eventTime > 3_500L;
            }
        }
    }

    public final int index;

    public final long cutoffMillis;
}
