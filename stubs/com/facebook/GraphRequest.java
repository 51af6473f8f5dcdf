/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest (no Facebook service here). Only the
 * "me" request: executeAsync answers on the main looper with exactly the fields named in the
 * "fields" parameter (id, name, email, token_for_business), taken from the account signed in to
 * the stand-in (FacebookSdk.setAccount) when the token is that account's; otherwise the object is
 * empty.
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
                JSONObject me = me();
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject me() {
        JSONObject me = new JSONObject();
        String fields = parameters.getString("fields");
        String id = FacebookSdk.accountId;
        // A missing or foreign token still gives an empty object, whereas the SDK passes null with
        // an error in the response.
        if (fields == null || accessToken == null || id == null || !id.equals(accessToken.getUserId())) {
            return me;
        }
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put(field, id);
                } else if (field.equals("name")) {
                    me.put(field, FacebookSdk.accountName);
                } else if (field.equals("email")) {
                    me.put(field, FacebookSdk.accountEmail);
                } else if (field.equals("token_for_business")) {
                    me.put(field, "tfb-" + id);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
