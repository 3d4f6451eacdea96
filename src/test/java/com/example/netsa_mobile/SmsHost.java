package com.example.netsa_mobile;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's SMS subscription, which Robolectric's SmsManager leaves to a system service it does
 * not have: divideMessage asks for it. Sending is recorded by Robolectric's ShadowSmsManager.
 * Tests and the start example that send SMS run with @Config(shadows = SmsHost.class).
 */
@Implements(SmsManager.class)
public class SmsHost extends ShadowSmsManager {
    @Implementation
    protected int getSubscriptionId() {
        return 1;
    }
}
