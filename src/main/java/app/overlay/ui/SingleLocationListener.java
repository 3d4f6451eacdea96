/*
 * Plays the same role as LocationConsumer below SDK 30, registered through requestSingleUpdate on
 * the main looper; the fix is stored in the holder and the dispatcher's latch is released.
 */
package app.overlay.ui;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.concurrent.CountDownLatch;

/**
 * Stores the location delivered by a single-update request and releases the waiting latch.
 */
public final class SingleLocationListener implements LocationListener {

    public SingleLocationListener(Ref.ObjectRef locationHolder, CountDownLatch latch) {
        this.locationHolder = locationHolder;
        this.latch = latch;
    }

    @Override
    public final void onLocationChanged(Location loc) {
        Intrinsics.checkNotNullParameter(loc, "loc");
        locationHolder.element = loc;
        // The write comes before countDown, so the dispatcher sees the fix once its await returns;
        // a fix that arrives after the 3 s wait is stored but never read.
        latch.countDown();
    }

    @Override public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public final Ref.ObjectRef locationHolder;

    public final CountDownLatch latch;
}
