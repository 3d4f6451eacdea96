package loader;

// Manifest meta-data names the Flutter embedding reads.
public enum FlutterMetaKeys {
    urlPrimary("io.flutter.embedding.engine.loader.FlutterLoader.aot-shared-library-name"),
    urlFallback("aot-shared-library-name"),
    ignoredKey("io.flutter.embedding.engine.loader.FlutterLoader.vm-snapshot-data"),
    otherIgnoredKey("io.flutter.embedding.engine.loader.FlutterLoader.isolate-snapshot-data"),
    assetPrimary("io.flutter.embedding.engine.loader.FlutterLoader.flutter-assets-dir"),
    assetFallback("flutter-assets-dir");

    public final String key;

    FlutterMetaKeys(String key) {
        this.key = key;
    }
}
