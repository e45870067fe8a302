/*
 * Stand-in for the Facebook SDK's core, a sign-in service that is not rebuilt here.
 * fullyInitialize() is its initialisation; the stand-in has nothing to set up.
 */
package com.facebook;

import android.util.Log;

public class FacebookSdk {

    public static void fullyInitialize() {
        Log.d("FacebookSdk", "initialised");
    }
}
