/*
 * Holds the SOS trigger settings as an immutable value with nine fields. They cover which triggers
 * are on (L-gesture, lock-screen pad, volume pattern, power presses), their parameters, whether
 * location is included, whether protection is active, and the message text. A change is made by
 * building a new instance, as withProtectionActive does. Instances compare and hash by all nine
 * fields. OverlayTask reads protectionActive and lGestureEnabled from the loaded config to decide
 * whether the floating handle is shown.
 */
package app.overlay.ui;

public final class SosNativeConfig {
    public final String customMessage;
    public final boolean includeLocation;
    public final boolean lGestureEnabled;
    public final boolean lockScreenPadEnabled;
    public final boolean powerPatternEnabled;
    public final int powerPressCount;
    public final boolean protectionActive;
    public final String volumePattern;
    public final boolean volumePatternEnabled;

    /**
     * Defaults, in constructor order: L-gesture on, lock-screen pad off, volume pattern on with
     * "Down ×3", power pattern on with 5 presses, location included, protection inactive, and the
     * default message text.
     */
    public SosNativeConfig() {
        this(true, false, true, "Down ×3", true, 5, true, false, "SOS! I need urgent help. Please check my location:");
    }

    /**
     * Parameters map to fields in this order: lGestureEnabled, lockScreenPadEnabled,
     * volumePatternEnabled, volumePattern, powerPatternEnabled, powerPressCount, includeLocation,
     * protectionActive, customMessage.
     */
    public SosNativeConfig(boolean lGestureEnabled, boolean lockScreenPadEnabled, boolean volumePatternEnabled,
            String volumePattern, boolean powerPatternEnabled, int powerPressCount, boolean includeLocation,
            boolean protectionActive, String customMessage) {
        this.lGestureEnabled = lGestureEnabled;
        this.lockScreenPadEnabled = lockScreenPadEnabled;
        this.volumePatternEnabled = volumePatternEnabled;
        this.volumePattern = volumePattern;
        this.powerPatternEnabled = powerPatternEnabled;
        this.powerPressCount = powerPressCount;
        this.includeLocation = includeLocation;
        this.protectionActive = protectionActive;
        this.customMessage = customMessage;
    }

    /**
     * Returns a new config that copies every field of the given one except protectionActive, which
     * takes the given value; the source instance is left as it was.
     */
    public static SosNativeConfig withProtectionActive(SosNativeConfig sosNativeConfig, boolean protectionActive) {
        boolean z2 = sosNativeConfig.lGestureEnabled;
        boolean z3 = sosNativeConfig.lockScreenPadEnabled;
        boolean z4 = sosNativeConfig.volumePatternEnabled;
        String str = sosNativeConfig.volumePattern;
        boolean z5 = sosNativeConfig.powerPatternEnabled;
        int i = sosNativeConfig.powerPressCount;
        boolean z6 = sosNativeConfig.includeLocation;
        String str2 = sosNativeConfig.customMessage;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "volumePattern");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str2, "customMessage");
        return new SosNativeConfig(z2, z3, z4, str, z5, i, z6, protectionActive, str2);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SosNativeConfig)) {
            return false;
        }
        SosNativeConfig sosNativeConfig = (SosNativeConfig) obj;
        // Booleans and the count compare by value and the two strings through Intrinsics.areEqual, so two
        // configs built from the same nine values are equal.
        return this.lGestureEnabled == sosNativeConfig.lGestureEnabled && this.lockScreenPadEnabled == sosNativeConfig.lockScreenPadEnabled && this.volumePatternEnabled == sosNativeConfig.volumePatternEnabled && kotlin.jvm.internal.Intrinsics.areEqual(this.volumePattern, sosNativeConfig.volumePattern) && this.powerPatternEnabled == sosNativeConfig.powerPatternEnabled && this.powerPressCount == sosNativeConfig.powerPressCount && this.includeLocation == sosNativeConfig.includeLocation && this.protectionActive == sosNativeConfig.protectionActive && kotlin.jvm.internal.Intrinsics.areEqual(this.customMessage, sosNativeConfig.customMessage);
    }

    public final int hashCode() {
        // Folds the nine fields in constructor order with multiplier 31, lGestureEnabled innermost
        // and customMessage added last, so equal configs give equal hashes. Both string fields are
        // dereferenced here and must be non-null.
        return this.customMessage.hashCode() + ((Boolean.hashCode(this.protectionActive) + ((Boolean.hashCode(this.includeLocation) + ((Integer.hashCode(this.powerPressCount) + ((Boolean.hashCode(this.powerPatternEnabled) + ((this.volumePattern.hashCode() + ((Boolean.hashCode(this.volumePatternEnabled) + ((Boolean.hashCode(this.lockScreenPadEnabled) + (Boolean.hashCode(this.lGestureEnabled) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        boolean z = this.lGestureEnabled;
        boolean z2 = this.lockScreenPadEnabled;
        boolean z3 = this.volumePatternEnabled;
        String str = this.volumePattern;
        boolean z4 = this.powerPatternEnabled;
        int i = this.powerPressCount;
        boolean z5 = this.includeLocation;
        boolean z6 = this.protectionActive;
        String str2 = this.customMessage;
        StringBuilder sb = new StringBuilder("SosNativeConfig(lGestureEnabled=");
        sb.append(z);
        sb.append(", lockScreenPadEnabled=");
        sb.append(z2);
        sb.append(", volumePatternEnabled=");
        sb.append(z3);
        sb.append(", volumePattern=");
        sb.append(str);
        sb.append(", powerPatternEnabled=");
        sb.append(z4);
        sb.append(", powerPressCount=");
        sb.append(i);
        sb.append(", includeLocation=");
        sb.append(z5);
        sb.append(", protectionActive=");
        sb.append(z6);
        sb.append(", customMessage=");
        sb.append(str2);
        sb.append(")");
        return sb.toString();
    }
}
