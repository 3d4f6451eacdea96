package engine;

// The engine settings read from the manifest's meta-data.
public final class EngineConfig {
    public final String urlPrimary;
    public final String assetPrimary;
    public final String networkPolicyJson;
    public final String nativeLibraryDir;
    public final boolean autoRegister;

    public EngineConfig(String urlPrimary, String assetPrimary, String networkPolicyJson, String nativeLibraryDir, boolean autoRegister) {
        this.urlPrimary = urlPrimary;
        this.assetPrimary = assetPrimary;
        this.networkPolicyJson = networkPolicyJson;
        this.nativeLibraryDir = nativeLibraryDir;
        this.autoRegister = autoRegister;
    }
}
