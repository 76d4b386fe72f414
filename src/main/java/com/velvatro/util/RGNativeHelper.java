package com.velvatro.util;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Implemented in src/main/cpp/native_helper.c (libnative_helper.so, loaded by BaseActivity).
 */
public class RGNativeHelper {
    public static native void SetAssetManager(Context context, AssetManager assetManager);
}
