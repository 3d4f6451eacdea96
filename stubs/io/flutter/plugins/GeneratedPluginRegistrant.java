/*
 * Stand-in for the plugin registrant that Flutter's tooling generates. The only plugin here is
 * url_launcher, whose WebViewActivity stand-in is declared in the manifest, so there is nothing
 * to register on the engine.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
