/*
 * Stand-in for Google Play services' GoogleApiClient: Google services can't run here. It keeps the APIs
 * it was built with and their options (Auth.GoogleSignInApi reads the sign-in options); there is no
 * connection to lose, so connection-failure listeners are never told.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Map<Api<?>, Object> apis;

    private GoogleApiClient(Map<Api<?>, Object> apis) {
        this.apis = apis;
    }

    /** The options this client was built with for the given API, or null if it was not added. */
    public <O> O getApiOptions(Api<O> api) {
        @SuppressWarnings("unchecked") O options = (O) apis.get(api);
        return options;
    }

    public static final class Builder {

        private final Map<Api<?>, Object> apis = new HashMap<>();

        public Builder(Context context) {
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new HashMap<>(apis));
        }
    }
}
