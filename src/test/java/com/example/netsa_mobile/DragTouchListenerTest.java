/*
 * Drives the floating edge handle with synthetic touches and checks its window position and the
 * preferences it stores. The constructor starts a host, then takes the handle from OverlayHelper's
 * static field. touch dispatches one event and then idles, so work the handler posts runs before
 * the next assertion.
 */
package com.example.netsa_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.overlay.ui.OverlayHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The floating edge handle the protection service shows (w320dp x h470dp at mdpi: 1 dp = 1 px). */
@RunWith(RobolectricTestRunner.class)
public class DragTouchListenerTest {
    private final ProtectionHost host = new ProtectionHost();
    private final View handle;

    public DragTouchListenerTest() {
        host.start(true, false, "Down ×3", false, 5);
        handle = OverlayHelper.textView;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ProtectionHost.idleFor(0);
    }

    @Test
    public void aLongPressDragsTheHandleAndReleaseSnapsItToTheNearerEdge() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) handle.getLayoutParams();
        assertEquals(0, params.x);
        assertEquals(178, params.y); // 0.38 of 470
        touch(MotionEvent.ACTION_DOWN, 15, 200);
        // Holding the press 320 ms makes the following move drag the handle: x shifts by 200 and y
        // by 50, the same as the touch deltas.
        ProtectionHost.idleFor(320);
        touch(MotionEvent.ACTION_MOVE, 215, 250);
        assertEquals(200, params.x);
        assertEquals(228, params.y);
        touch(MotionEvent.ACTION_UP, 215, 250);
        // Release at x 215 lands past the middle of the 320 px width, so the handle snaps to the
        // right edge at x 290.
        assertEquals(320 - 30, params.x);
        SharedPreferences prefs = host.app.getSharedPreferences("netsa_sos_prefs", 0);
        assertTrue(prefs.getBoolean("overlay_handle_right_edge", false));
        // y is stored as a fraction of the 470 px height, here 228/470, not as pixels.
        assertEquals(228f / 470, prefs.getFloat("overlay_handle_y_fraction", 0), 1e-6);
    }

    @Test
    public void aTapOpensThePad() {
        touch(MotionEvent.ACTION_DOWN, 15, 200);
        // A 1 px slip still counts as a tap. The pad replaces the handle, so the handle field
        // becomes null.
        touch(MotionEvent.ACTION_UP, 16, 200);
        assertNotNull(OverlayHelper.overlayFrame);
        assertNull(OverlayHelper.textView);
    }

    @Test
    public void aSwipeAwayFromTheEdgeOpensThePad() {
        touch(MotionEvent.ACTION_DOWN, 15, 200);
        // A 40 px move away from the edge with no hold opens the pad instead of dragging.
        touch(MotionEvent.ACTION_MOVE, 55, 200);
        assertNotNull(OverlayHelper.overlayFrame);
    }
}
