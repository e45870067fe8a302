/* Stand-in for the Facebook SDK's Graph response (a sign-in service, not rebuilt here). */
package f0;

import org.json.JSONObject;

public class o0_2 {
    public final JSONObject object;
    public final String error;

    public o0_2(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }
}
