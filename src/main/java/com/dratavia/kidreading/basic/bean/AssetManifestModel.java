package com.dratavia.kidreading.basic.bean;

import java.util.List;

/**
 * A manifest of offline assets as the server and the bundled files list them.
 */
public class AssetManifestModel {
    private List<AssetModel> assets;

    public List<AssetModel> getAssets() {
        // Null unless filled from JSON, since the class has no setter or constructor for it.
        return assets;
    }
}
