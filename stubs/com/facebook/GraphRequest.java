// Stand-in for the Facebook SDK's com.facebook.GraphRequest: the me-request answers the local account,
// whose id, name and e-mail come from the system properties facebook.user.id, facebook.user.name and
// facebook.user.email.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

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

    /**
     * Answers on the main thread; without a token the object is null.
     */
    public void executeAsync() {
        // The fields asked for are only logged, and the answer always has the same four keys,
        // unlike the Graph API, which returns just those fields.
        Log.i("GraphRequest", "me request, fields: " + parameters.getString("fields"));
        final JSONObject me = accessToken == null ? null : localAccount();
        // No network call is made, and the response passed on is empty.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private static JSONObject localAccount() {
        String id = System.getProperty("facebook.user.id", "1000000001");
        JSONObject me = new JSONObject();
        try {
            me.put("id", id);
            me.put("name", System.getProperty("facebook.user.name", "Local User"));
            me.put("email", System.getProperty("facebook.user.email", "user@example.com"));
            me.put("token_for_business", id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
