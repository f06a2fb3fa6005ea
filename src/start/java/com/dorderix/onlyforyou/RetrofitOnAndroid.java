package com.dorderix.onlyforyou;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * On Android, Retrofit hands its callbacks to the main thread; Robolectric's JVM is not taken for
 * Android, so Retrofit would call them on OkHttp's thread, where Home's onResponse must not touch
 * views. This shadow (robolectric.properties) makes the host act as Android does.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class RetrofitOnAndroid {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
