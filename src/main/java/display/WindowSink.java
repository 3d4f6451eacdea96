package display;

// Receives window metrics; the Flutter engine is one.
public interface WindowSink {
}
