/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge, which is not rebuilt here.
 * There is no JS VM, so evalString writes the script to the log: a run shows what the game's scripts would receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
