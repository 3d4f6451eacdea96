/*
 * Empty PickInput implementation; it carries no state or methods.
 */
package mediatype;

public final class ImageOnly implements PickInput {
}
