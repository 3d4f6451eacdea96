/*
 * Each constant carries one meta-data key string. Four keys appear in a fully prefixed form, and
 * two of them, the AOT library name and the assets directory, also appear in a short form.
 */
package loader;

// Manifest meta-data names the Flutter embedding reads.
public enum FlutterMetaKeys {
    qualifiedAotSharedLibraryName("io.flutter.embedding.engine.loader.FlutterLoader.aot-shared-library-name"),
    aotSharedLibraryName("aot-shared-library-name"),
    qualifiedVmSnapshotData("io.flutter.embedding.engine.loader.FlutterLoader.vm-snapshot-data"),
    qualifiedIsolateSnapshotData("io.flutter.embedding.engine.loader.FlutterLoader.isolate-snapshot-data"),
    qualifiedFlutterAssetsDir("io.flutter.embedding.engine.loader.FlutterLoader.flutter-assets-dir"),
    flutterAssetsDir("flutter-assets-dir");

    public final String key;

    FlutterMetaKeys(String key) {
        this.key = key;
    }
}
