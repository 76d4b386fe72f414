/* Stand-in for Play Core's AssetPackStorageMethod: how an asset pack is stored on the device. */
package com.google.android.play.core.assetpacks.model;

public final class AssetPackStorageMethod {
    public static final int STORAGE_FILES = 0;
    public static final int APK_ASSETS = 1;

    private AssetPackStorageMethod() {
    }
}
