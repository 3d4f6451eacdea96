/*
 * Stand-in for Flutter's key event response handler: a learns whether the framework handled a key.
 */
package K;

public interface z_2 {
    void a(boolean handled);
}
