/*
 * Serves as the callback for the dispatcher's SDK 30+ current-location request: it writes the
 * delivered fix into the shared holder, then counts down the latch that the dispatching thread
 * waits on for up to 3 s.
 */
package app.overlay.ui;

import android.location.Location;

import kotlin.jvm.internal.Ref;

import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

/**
 * Stores the location delivered by a current-location request and releases the waiting latch.
 */
public final class LocationConsumer implements Consumer {

    public LocationConsumer(Ref.ObjectRef locationHolder, CountDownLatch latch) {
        this.locationHolder = locationHolder;
        this.latch = latch;
    }

    @Override
    public final void accept(Object loc) {
        locationHolder.element = (Location) loc;
        // Counting down after the write lets the waiting thread read the holder as soon as await
        // returns.
        latch.countDown();
    }

    public final Ref.ObjectRef locationHolder;

    public final CountDownLatch latch;
}
