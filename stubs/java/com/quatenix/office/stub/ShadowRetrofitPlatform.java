package com.quatenix.office.stub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

/**
 * Stands in for the Android system's side of Retrofit's platform check: Retrofit takes itself to
 * be on Android only on a VM named Dalvik, and otherwise calls back on its own threads. Here, as
 * on a phone, it gets its Android platform, which calls back on the main looper. Registered,
 * with retrofit2 among the instrumented packages, in src/test/resources/robolectric.properties.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
    @Implementation
    protected static Object findPlatform() throws ReflectiveOperationException {
        Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
        android.setAccessible(true);
        return android.newInstance();
    }
}
