/*
 * Stand-in for the Flutter loader's start-up task: it holds the loader (b) whose native bridge
 * DeferredAction mode 5 asks to prefetch the font manager.
 */
package P;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class b {
    public final FlutterLoader b;

    public b(FlutterLoader loader) {
        this.b = loader;
    }
}
