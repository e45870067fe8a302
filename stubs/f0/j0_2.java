/*
 * Stand-in for the Facebook SDK's Graph request (a sign-in service, not rebuilt here).
 * The "me" request answers the asked fields of the user signed in under the token, on the main thread;
 * for a token that is not signed in, a null object with an error response.
 */
package f0;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import f1.d0_2;

import org.json.JSONException;
import org.json.JSONObject;

public class j0_2 {

    public interface d_2 {
        void a(JSONObject object, o0_2 response);
    }

    private final String token;
    private final d_2 callback;
    private Bundle parameters = new Bundle();

    private j0_2(String token, d_2 callback) {
        this.token = token;
        this.callback = callback;
    }

    /** A request for the signed-in user ("me"). */
    public static j0_2 B(String token, d_2 callback) {
        return new j0_2(token, callback);
    }

    public void H(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request; the answer comes on the main thread. */
    public void l() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle user = d0_2.i().user(token);
                if (user == null) {
                    callback.a(null, new o0_2(null, "the access token is not signed in"));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        me.putOpt(field, user.getString(field));
                    }
                } catch (JSONException e) {
                    callback.a(null, new o0_2(null, e.getMessage()));
                    return;
                }
                callback.a(me, new o0_2(me, null));
            }
        });
    }
}
