/*
 * Empty PickInput implementation with no fields or behavior of its own.
 */
package mediatype;

public final class AnyMedia implements PickInput {
}
