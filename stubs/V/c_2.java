/*
 * Stand-in for Flutter's binary reply: r receives the Flutter side's reply to a message.
 */
package V;

public interface c_2 {
    void r(Object reply);
}
