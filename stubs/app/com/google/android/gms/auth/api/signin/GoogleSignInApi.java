/*
 * Stand-in for Google Play services' GoogleSignInApi: Google sign-in can't run here. getSignInIntent
 * returns an intent (action ACTION_SIGN_IN, boolean extras "request_email" and "request_profile" from
 * the client's options) that nothing here handles: the host plays the account screen and hands the
 * activity its result. getSignInResultFromIntent succeeds when that result carries the String extra
 * "id", with "email", "display_name" and "photo_url" read alongside; anything else is a cancelled
 * sign-in (status 12501). There is no stored account to sign out of or revoke, so those succeed.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            throw new IllegalStateException("GoogleApiClient is not configured to use Auth.GOOGLE_SIGN_IN_API");
        }
        return new Intent(ACTION_SIGN_IN)
                .putExtra("request_email", options.email)
                .putExtra("request_profile", options.profile);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        String photoUrl = data.getStringExtra("photo_url");
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("email"),
                data.getStringExtra("display_name"), photoUrl == null ? null : Uri.parse(photoUrl));
        return new GoogleSignInResult(account, new Status(0));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }
}
