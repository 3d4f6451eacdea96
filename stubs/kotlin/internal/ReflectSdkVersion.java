/*
 * Stand-in for the Kotlin runtime's internal platform-version holder: the SDK level read by
 * reflection from android.os.Build.VERSION, or null where that is not available.
 */
package kotlin.internal;

public final class ReflectSdkVersion {
    public static final Integer sdkVersion = lookup();

    private static Integer lookup() {
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            return value instanceof Integer ? (Integer) value : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
