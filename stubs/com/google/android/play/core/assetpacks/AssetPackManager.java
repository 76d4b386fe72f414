/* Stand-in for Play Core's AssetPackManager: the app's installed asset packs are its split APKs,
   each one a pack stored as APK assets. */
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.assetpacks.model.AssetPackStorageMethod;

import java.util.HashMap;
import java.util.Map;

public class AssetPackManager {
    private final Context context;

    AssetPackManager(Context context) {
        this.context = context;
    }

    public Map<String, AssetPackLocation> getPackLocations() {
        String[] splitNames;
        try {
            splitNames = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).splitNames;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (splitNames == null || splitNames.length == 0) {
            return null;
        }
        Map<String, AssetPackLocation> locations = new HashMap<>();
        for (String name : splitNames) {
            locations.put(name, new AssetPackLocation(AssetPackStorageMethod.APK_ASSETS));
        }
        return locations;
    }
}
