/*
 * Stand-in for Flutter's method call: the method name (c), its arguments (d), and x, which reads
 * one named argument from a Map or JSONObject argument, as the embedding's argument(key) does.
 */
package A;

import org.json.JSONObject;

import java.util.Map;

public final class a_2 {
    public final String c;
    public final Object d;

    public a_2(String method, Object arguments) {
        this.c = method;
        this.d = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T x(String key) {
        if (d == null) return null;
        if (d instanceof Map) return (T) ((Map<?, ?>) d).get(key);
        if (d instanceof JSONObject) return (T) ((JSONObject) d).opt(key);
        throw new ClassCastException();
    }
}
