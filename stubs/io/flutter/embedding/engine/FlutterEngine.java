/*
 * Stand-in for the Flutter embedding's FlutterEngine: it holds the FlutterJNI stand-in and
 * the messenger that the app's channels register on. No Dart VM runs.
 */
package io.flutter.embedding.engine;

import display.WindowSink;
import io.flutter.plugin.common.BinaryMessenger;

public final class FlutterEngine implements WindowSink {
    public final FlutterJNI flutterJNI = new FlutterJNI();
    private final BinaryMessenger messenger = new BinaryMessenger();

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }
}
