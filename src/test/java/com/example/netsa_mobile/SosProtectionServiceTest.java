/*
 * Runs SosProtectionService through ProtectionHost, which resets shared static state, moves the
 * main looper clock forward and saves a config before starting. It checks that start goes
 * foreground, registers one ScreenStateReceiver for screen and volume broadcasts and adds the
 * overlay view, and that destroy removes them again. It checks that screen off/on broadcasts
 * counted as power presses, and volume steps read from VOLUME_CHANGED extras, each start a
 * dispatch. It also checks that a locked screen-on opens the lock pad after a delay unless the
 * user unlocks first.
 */
package com.example.netsa_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import app.overlay.ui.OverlayHelper;
import app.overlay.ui.ScreenStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SosProtectionServiceTest {
    /**
     * JUnit creates a new instance per test, so each test gets a fresh host and freshly reset
     * static state.
     */
    private final ProtectionHost host = new ProtectionHost();

    private List<ShadowApplication.Wrapper> receivers() {
        return shadowOf(host.app).getRegisteredReceivers();
    }

    @Test
    public void startGoesForegroundArmsTheTriggersAndShowsTheHandle() {
        // The arguments are: L gesture on, lock pad off, volume pattern "Down ×3", power trigger
        // on, 5 presses.
        SosProtectionService service = host.start(true, false, "Down ×3", true, 5);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(SosProtectionService.isRunning);
        assertEquals(1, receivers().size());
        assertTrue(receivers().get(0).getBroadcastReceiver() instanceof ScreenStateReceiver);
        IntentFilter filter = receivers().get(0).getIntentFilter();
        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_USER_PRESENT, "android.media.VOLUME_CHANGED_ACTION"}) {
            assertTrue(action, filter.hasAction(action));
        }
        WindowManager windows = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        // The overlay handle is the only window view, and it is the view OverlayHelper holds.
        assertEquals(List.of(OverlayHelper.textView), ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews());

        // Destroy is followed by an idle so cleanup posted to the main looper runs before the
        // checks.
        host.controller.destroy();
        ProtectionHost.idleFor(0);
        assertTrue(receivers().isEmpty());
        assertFalse(SosProtectionService.isRunning);
        assertNull(OverlayHelper.textView);
    }

    @Test
    public void powerPressesStartADispatch() throws Exception {
        // Three presses are needed; the off, on and off broadcasts count as three.
        host.start(false, false, "Down ×3", true, 3);
        host.broadcast(Intent.ACTION_SCREEN_OFF);
        host.broadcast(Intent.ACTION_SCREEN_ON);
        host.broadcast(Intent.ACTION_SCREEN_OFF);
        // Dispatch runs on its own thread, so awaitDispatch polls preferences until the record
        // appears.
        assertEquals("Power button 3-press", host.awaitDispatch());
    }

    @Test
    public void aVolumePatternStartsADispatch() throws Exception {
        host.start(false, false, "Up-Down-Up", false, 5);
        // 4 to 5 is Up, 5 to 4 is Down, and the final 4 to 5 is Up, completing Up-Down-Up.
        host.volume(4, 5);
        host.volume(5, 4);
        host.volume(4, 4); // no change: not a press
        host.volume(4, 5);
        assertEquals("Volume button (Up-Down-Up)", host.awaitDispatch());
    }

    @Test
    public void aLockedScreenOnShowsTheLockPadUnlessTheUserUnlocks() {
        host.start(true, true, "Down ×3", false, 5);
        shadowOf((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        host.broadcast(Intent.ACTION_SCREEN_ON);
        // Unlocking before the delay passes cancels the pending lock pad, so nothing starts even
        // 1000 ms later.
        host.broadcast(Intent.ACTION_USER_PRESENT);
        ProtectionHost.idleFor(1000);
        assertNull(shadowOf(host.app).getNextStartedActivity());

        host.broadcast(Intent.ACTION_SCREEN_ON);
        // The lock pad opens exactly 650 ms after screen-on: nothing has started at 649 ms, and it
        // has started 1 ms later.
        ProtectionHost.idleFor(649);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        ProtectionHost.idleFor(1);
        assertEquals(SosLockPadActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }
}
