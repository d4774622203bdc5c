/* Stand-in for the Facebook SDK's GraphResponse: only whether the request failed (getError). */
package com.facebook;

public class GraphResponse {

    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
