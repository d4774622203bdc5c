/*
 * Stand-in for the Facebook SDK's AccessToken: Facebook sign-in can't run here, so a token stands for
 * the account that the host (a test, the start) handed back as the log-in result: its Graph fields
 * ("id", "name", "email", "first_name", "last_name", "gender", "locale", "link", "picture" = a
 * picture url) as the result intent's String extras. GraphRequest answers from them.
 */
package com.facebook;

import android.os.Bundle;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    final Bundle account;

    public AccessToken(Bundle account) {
        this.account = new Bundle(account);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
