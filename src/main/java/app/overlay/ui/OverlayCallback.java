/*
 * The dispatcher uses index 0 to turn each EmergencyContact into its phone string when it joins
 * composer recipients. The default branch narrows an Outcome to a LocationFix and returns null for
 * any other outcome.
 */
package app.overlay.ui;

import app.location.LocationFix;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.util.Outcome;

/**
 * Small function object: index 0 maps a contact to its phone, any other index keeps only location fixes.
 */
public final class OverlayCallback implements Function1 {

    public OverlayCallback(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object input) {
        switch (index) {
            case 0: {
                EmergencyContact contact = (EmergencyContact) input;
                Intrinsics.checkNotNullParameter(contact, "it");
                // The phone is returned as stored, without the stripping the direct SMS path
                // applies.
                return contact.phone;
            }
            default: {
                Outcome outcome = (Outcome) input;
                return outcome instanceof LocationFix ? (LocationFix) outcome : null;
            }
        }
    }

    public final int index;
}
