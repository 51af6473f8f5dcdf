/*
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse (no Facebook service here): the
 * reply that goes with a GraphRequest's JSON object.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * Lacks the SDK's getJSONObject and getError.
 */
public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + object + "}";
    }
}
