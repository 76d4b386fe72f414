/* Stand-in for Play Core's AssetPackLocation: where an installed asset pack is stored. */
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final int packStorageMethod;

    AssetPackLocation(int packStorageMethod) {
        this.packStorageMethod = packStorageMethod;
    }

    public int packStorageMethod() {
        return packStorageMethod;
    }
}
