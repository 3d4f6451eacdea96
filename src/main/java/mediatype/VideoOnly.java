/*
 * Empty PickInput implementation, distinguished only by its type.
 */
package mediatype;

public final class VideoOnly implements PickInput {
}
