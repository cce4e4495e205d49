/*
 * Stand-in for Google sign-in's entry point (com.google.android.gms.auth.api.signin.GoogleSignIn,
 * from play-services-auth, which is not on the class path). Google sign-in is a service that is
 * not rebuilt here: there is one local account, signed in with the Google Fit write access the
 * app's clients ask for. Written from the app's callers, SyncManager and the login screen: the last
 * signed-in account and whether it holds the scopes a sign-in option extension needs.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignIn {

    private static final GoogleSignInAccount account = localAccount();

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    /** The account in the form play-services-base reads a stored account back. */
    private static GoogleSignInAccount localAccount() {
        try {
            JSONObject json = new JSONObject()
                    .put("id", "20001").put("obfuscatedIdentifier", "20001")
                    .put("email", "alex.moreno@gmail.example").put("displayName", "Alex Moreno")
                    .put("givenName", "Alex").put("familyName", "Moreno")
                    .put("expirationTime", String.valueOf(Long.MAX_VALUE / 1000))
                    .put("grantedScopes", new JSONArray()
                            .put("https://www.googleapis.com/auth/fitness.activity.write")
                            .put("https://www.googleapis.com/auth/fitness.location.write"));
            return GoogleSignInAccount.zaa(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null && account.getRequestedScopes().containsAll(extension.getImpliedScopes());
    }
}
