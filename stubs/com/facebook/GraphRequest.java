/*
 * Stand-in for the Facebook SDK's Graph request (a sign-in service, not rebuilt here).
 * The "me" request answers the asked fields of the user signed in under the token, on the main thread;
 * for a token that is not signed in, a null object with an error response.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final String token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(String token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    /** A request for the signed-in user ("me"). */
    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        // A null token throws here, unlike the SDK, which builds the request without one.
        return new GraphRequest(token.getToken(), callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request; the answer comes on the main thread. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle user = LoginManager.getInstance().user(token);
                if (user == null) {
                    callback.onCompleted(null, new GraphResponse(null, "the access token is not signed in"));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        me.putOpt(field, user.getString(field));
                    }
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(null, e.getMessage()));
                    return;
                }
                callback.onCompleted(me, new GraphResponse(me, null));
            }
        });
    }
}
