/* Stand-in for the map SDK's OnEngineInitListener: the callback of the engine set-up started by
   MapFragment.init, written from the app's callers. */
package com.here.android.mpa.common;

public interface OnEngineInitListener {

    void onEngineInitializationCompleted(Error error);

    enum Error {
        NONE
    }
}
