package mediatype;

// The kind of media a pick asks for.
public interface PickInput {
}
