/*
 * Stand-in for Flutter's method result: d answers with a value, b answers notImplemented.
 */
package U;

public interface k_2 {
    void d(Object result);

    void b();
}
