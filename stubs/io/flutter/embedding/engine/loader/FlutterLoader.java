/*
 * Stand-in for the Flutter embedding's FlutterLoader: only the native bridge it holds (f).
 */
package io.flutter.embedding.engine.loader;

import io.flutter.embedding.engine.FlutterJNI;

public final class FlutterLoader {
    public final FlutterJNI f;

    public FlutterLoader(FlutterJNI flutterJNI) {
        this.f = flutterJNI;
    }
}
