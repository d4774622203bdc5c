/*
 * Stand-in for the Facebook SDK's GraphRequest: there is no Graph API here, so a "me" request answers,
 * on the main looper, from the account its AccessToken carries: each requested field (parameter
 * "fields", comma separated; "id,name" by default) the account has, "picture" as {"data":{"url":...}}.
 * Without a token it fails, as the Graph API does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                FacebookException error = null;
                if (accessToken == null) {
                    error = new FacebookException("An active access token must be used to query information about the current user.");
                } else {
                    try {
                        me = me();
                    } catch (JSONException e) {
                        error = new FacebookException(e.toString());
                    }
                }
                if (callback != null) callback.onCompleted(me, new GraphResponse(error));
            }
        });
    }

    private JSONObject me() throws JSONException {
        JSONObject me = new JSONObject();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            field = field.trim();
            String value = accessToken.account.getString(field);
            if (value == null) continue;
            if (field.equals("picture")) {
                me.put(field, new JSONObject().put("data", new JSONObject().put("url", value)));
            } else {
                me.put(field, value);
            }
        }
        return me;
    }
}
