/*
 * Stand-in for Google sign-in's entry point (com.google.android.gms.auth.api.signin.GoogleSignIn,
 * from play-services-auth, which is not on the class path). Google sign-in is a service that is
 * not rebuilt here: there is one local account, signed in with the Google Fit write access the
 * app's clients ask for. Written from the app's caller, SyncManager: the last signed-in account
 * and whether it holds the scopes a sign-in option extension needs.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn {

    private static final GoogleSignInAccount account = GoogleSignInAccount.createDefault()
            .requestExtraScopes(new Scope("https://www.googleapis.com/auth/fitness.activity.write"),
                    new Scope("https://www.googleapis.com/auth/fitness.location.write"));

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null && account.getRequestedScopes().containsAll(extension.getImpliedScopes());
    }
}
