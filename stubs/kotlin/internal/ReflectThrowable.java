/*
 * Stand-in for the Kotlin runtime's internal reflective handle on Throwable.addSuppressed, or null
 * where the method is missing.
 */
package kotlin.internal;

import java.lang.reflect.Method;

public final class ReflectThrowable {
    public static final Method addSuppressed = lookup();

    private static Method lookup() {
        for (Method method : Throwable.class.getMethods()) {
            if (method.getName().equals("addSuppressed")) {
                Class<?>[] types = method.getParameterTypes();
                if (types.length == 1 && types[0] == Throwable.class) return method;
            }
        }
        return null;
    }
}
