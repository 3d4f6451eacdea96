/*
 * Stand-in for Flutter's method call handler: e receives one call and its result.
 */
package V;

public interface n {
    void e(A.a_2 call, U.k_2 result);
}
