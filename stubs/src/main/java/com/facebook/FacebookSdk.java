/*
 * Stand-in for the Facebook SDK (com.facebook), whose sign-in is a service that is not rebuilt here.
 * Written from the app's callers. It keeps the one Facebook account signed in on this device, which
 * the login button hands back and the "me" graph request describes.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    static final String USER_ID = "10001";
    static final String FIRST_NAME = "Sam";
    static final String LAST_NAME = "Fischer";
    static final String EMAIL = "sam.fischer@facebook.example";

    public static void sdkInitialize(Context context) {
    }

    /** The device's account as the login button hands it back. */
    public static AccessToken signIn() {
        return new AccessToken("token-" + USER_ID, USER_ID);
    }
}
