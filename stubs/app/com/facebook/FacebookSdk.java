/*
 * Stand-in for the Facebook SDK's FacebookSdk: Facebook sign-in can't run here (no Facebook app or
 * network). It only remembers that the app initialised it; LoginManager requires that, as the SDK does.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;
    private static boolean debugEnabled;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
