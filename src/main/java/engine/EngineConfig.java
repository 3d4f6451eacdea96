/*
 * Holds five values fixed in the constructor and never changed afterwards. It reads nothing and
 * checks nothing itself, so any string field is exactly what the caller passed, null included.
 */
package engine;

// The engine settings read from the manifest's meta-data.
public final class EngineConfig {
    public final String aotSharedLibraryName;
    public final String flutterAssetsDir;
    public final String networkPolicyJson;
    public final String nativeLibraryDir;
    public final boolean autoRegister;

    public EngineConfig(String aotSharedLibraryName, String flutterAssetsDir, String networkPolicyJson, String nativeLibraryDir, boolean autoRegister) {
        this.aotSharedLibraryName = aotSharedLibraryName;
        this.flutterAssetsDir = flutterAssetsDir;
        this.networkPolicyJson = networkPolicyJson;
        this.nativeLibraryDir = nativeLibraryDir;
        this.autoRegister = autoRegister;
    }
}
