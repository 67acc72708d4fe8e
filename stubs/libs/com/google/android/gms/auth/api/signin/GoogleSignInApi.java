// Stand-in for Google Play services' GoogleSignInApi (Google sign-in, a sign-in service: not
// rebuilt): signs in as the account whose id token is in the system property
// stubs.google.idToken; unset, the user cancels and silent sign-in fails.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "stubs.google.SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return currentResult();
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(currentResult());
    }

    private static GoogleSignInResult currentResult() {
        String idToken = System.getProperty("stubs.google.idToken");
        return new GoogleSignInResult(idToken == null || idToken.isEmpty() ? null : new GoogleSignInAccount(idToken));
    }
}
