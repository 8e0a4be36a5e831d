package com.quatenix.office.stub;

import android.content.Context;

import com.quatenix.office.NativeQuatenixOffice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the closed native engine QuatenixOfficeAndroid, which can't be had: a Robolectric
 * shadow of NativeQuatenixOffice that replaces its library load and its native methods.
 */
@Implements(NativeQuatenixOffice.class)
public class ShadowNativeQuatenixOffice {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void initStaticNative(Context context, String fcPath, String fontPath, String resourcesPath,
            int iconSize, String thumbFolder, int thumbWidth) {
    }
}
