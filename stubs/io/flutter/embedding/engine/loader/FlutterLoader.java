/*
 * Stand-in for the Flutter embedding's FlutterLoader: only the native bridge it holds, and its
 * start-up task (InitTask), whose loader's bridge DeferredAction mode 5 asks to prefetch the font
 * manager.
 */
package io.flutter.embedding.engine.loader;

import io.flutter.embedding.engine.FlutterJNI;

public final class FlutterLoader {
    public final FlutterJNI flutterJNI;

    public FlutterLoader(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
    }

    public static final class InitTask {
        public final FlutterLoader loader;

        public InitTask(FlutterLoader loader) {
            this.loader = loader;
        }
    }
}
