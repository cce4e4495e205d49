/* Stand-in for the map SDK's MapEngine: the process-wide engine state (initialized, online),
   written from the app's callers. Initialization is started by MapFragment.init and always
   succeeds. */
package com.here.android.mpa.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MapEngine {

    private static volatile boolean initialized;
    private static volatile boolean online = true;

    private MapEngine() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isOnlineEnabled() {
        return online;
    }

    public static void setOnline(boolean online) {
        MapEngine.online = online;
    }

    /**
     * Marks the engine initialized and reports Error.NONE to listener on the main thread. Called by
     * MapFragment.init; context may be null.
     */
    public static void init(Context context, final OnEngineInitListener listener) {
        initialized = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onEngineInitializationCompleted(OnEngineInitListener.Error.NONE);
                }
            });
        }
    }
}
