/*
 * Stand-in for the Facebook SDK's core, a sign-in service that is not rebuilt here.
 * j() is its initialisation; the stand-in has nothing to set up.
 */
package f0;

import android.util.Log;

public class f0_2 {

    public static void j() {
        Log.d("FacebookSdk", "initialised");
    }
}
