/* Stand-in for the Facebook SDK's Graph response (a sign-in service, not rebuilt here). */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public final JSONObject object;
    public final String error;

    public GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }
}
