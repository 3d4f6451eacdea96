/*
 * Checks the L stroke on both SOS pads, the overlay window that OverlayTask kind 2 opens and
 * SosLockPadActivity, with SmsHost installed as a shadow. stroke builds the points and draw feeds
 * them as one DOWN, then MOVEs, then an UP. The send finishes on another thread, so until idles
 * the main looper until the status text changes. Every test first stores one contact and grants
 * SEND_SMS, and closePad runs OverlayTask kind 3 after each test.
 */
package com.example.netsa_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.common.SosHelpers;
import app.overlay.ui.OverlayTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The L gesture drawn on the overlay pad and on the lock-screen pad. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsHost.class)
public class LGesturePadTest {
    /**
     * Corners (200,300), (200,700) and (600,700) give 400 px straight down, then 400 px right, in
     * 41 points.
     */
    static final List<PointF> L = stroke(200, 300, 200, 700, 600, 700);
    static final String SENDING = "Sending SOS SMS + location…";
    static final String RETRY = "Not recognized — draw straight down, then right";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Points every 20 px along the segments through the given x, y corners. */
    static List<PointF> stroke(float... xy) {
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(xy[0], xy[1]));
        // c steps through each later corner, and each segment adds 20 points; from (200,300) to
        // (200,700) the y values run 320, 340 and on to 700, so the start point is never repeated.
        for (int c = 2; c < xy.length; c += 2) {
            for (int i = 1; i <= 20; i++) {
                points.add(new PointF(xy[c - 2] + (xy[c] - xy[c - 2]) * i / 20, xy[c - 1] + (xy[c + 1] - xy[c - 1]) * i / 20));
            }
        }
        return points;
    }

    /** Touches the pad with DOWN at the first point, MOVE through the rest and UP at the last. */
    static void draw(View pad, List<PointF> points) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.size(); i++) {
            // The first point is a DOWN, the last an UP and every one between a MOVE; a one-point
            // list yields only a DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.size() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times are 10 ms apart from one down time, so the 41-point L spans 400 ms.
            MotionEvent event = MotionEvent.obtain(down, down + i * 10L, action, points.get(i).x, points.get(i).y, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Idles the main looper until the condition holds (the dispatch runs on its own thread). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about 5 s, without failing; the assertion that
        // follows then reports the timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void oneContact() {
        app.getSharedPreferences("netsa_sos_prefs", 0).edit()
                .putString("contacts_json", "[{\"contact_name\":\"Abebe\",\"phone_number\":\"+251 911 000001\"}]").apply();
        shadowOf(app).grantPermissions("android.permission.SEND_SMS");
    }

    private List<View> overlayWindows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private ViewGroup openOverlayPad() {
        // Overlay permission is faked, and exactly one window must appear: its root holds the
        // drawing view at child 0 and the status label at child 1.
        ShadowSettings.setCanDrawOverlays(true);
        new OverlayTask(app, 2).run();
        assertEquals(1, overlayWindows().size());
        return (ViewGroup) overlayWindows().get(0);
    }

    private String lastSmsTo() {
        SmsManager sms = app.getSystemService(SmsManager.class);
        // Null when no SMS has been sent yet.
        return shadowOf(sms).getLastSentTextMessageParams() == null ? null
                : shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress();
    }

    @After
    public void closePad() {
        // Removes any overlay still open, so the next test starts with no windows.
        new OverlayTask(app, 3).run();
    }

    @Test
    public void lOnOverlayPadSendsOnceShowsSummaryAndCloses() throws InterruptedException {
        oneContact();
        ViewGroup pad = openOverlayPad();
        TextView status = (TextView) pad.getChildAt(1);
        assertEquals("Draw L to send SOS to 1 contact(s) · Hold handle to move", status.getText().toString());

        draw(pad.getChildAt(0), L);
        // The label switches to the sending text during the stroke's dispatch itself, before the
        // send completes.
        assertEquals(SENDING, status.getText().toString());
        until(() -> !SENDING.equals(status.getText().toString()));
        assertEquals("Sent SOS SMS to 1 of 1 contact(s).", status.getText().toString());
        assertEquals("+251911000001", lastSmsTo());
        // A second L on the same pad starts nothing.
        draw(pad.getChildAt(0), L);
        // The label is unchanged, so the second stroke neither restarted sending nor reset the
        // text.
        assertEquals("Sent SOS SMS to 1 of 1 contact(s).", status.getText().toString());

        // Pins the auto-close to 1200 ms of main-looper time after the summary: at 1199 ms the
        // window is still there, and 1 ms later it is gone.
        ShadowLooper.idleMainLooper(1199, TimeUnit.MILLISECONDS);
        assertEquals(1, overlayWindows().size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(overlayWindows().isEmpty());
    }

    @Test
    public void lOnLockScreenPadSendsOnceShowsSummaryAndFinishes() throws InterruptedException {
        oneContact();
        SosLockPadActivity activity = Robolectric.buildActivity(SosLockPadActivity.class).setup().get();
        // The content view's first child is the FrameLayout root, and its child 0 is the
        // LockPadView.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        draw(root.getChildAt(0), L);
        assertEquals(SENDING, activity.statusLabel.getText().toString());
        until(() -> !SENDING.equals(activity.statusLabel.getText().toString()));
        assertEquals("Sent SOS SMS to 1 of 1 contact(s).", activity.statusLabel.getText().toString());
        assertEquals("+251911000001", lastSmsTo());
        draw(root.getChildAt(0), L);
        assertEquals("Sent SOS SMS to 1 of 1 contact(s).", activity.statusLabel.getText().toString());

        // The lock pad finishes 1100 ms after the summary, 100 ms sooner than the overlay pad
        // closes.
        ShadowLooper.idleMainLooper(1099, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void strokeThatIsNotAnLShowsTheRetryHint() {
        oneContact();
        // A straight 400 px drop with no right leg, which both pads must reject.
        List<PointF> line = stroke(200, 300, 200, 700);
        ViewGroup pad = openOverlayPad();
        draw(pad.getChildAt(0), line);
        assertEquals(RETRY, ((TextView) pad.getChildAt(1)).getText().toString());

        SosLockPadActivity activity = Robolectric.buildActivity(SosLockPadActivity.class).setup().get();
        draw(((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0), line);
        assertEquals(RETRY, activity.statusLabel.getText().toString());
    }

    @Test
    public void isShapeGestureRejectsAReversedL() {
        // The same path mirrored: down, then left from x 600 to 200, which the shape check
        // rejects.
        assertFalse(SosHelpers.isShapeGesture(stroke(600, 300, 600, 700, 200, 700)));
    }
}
