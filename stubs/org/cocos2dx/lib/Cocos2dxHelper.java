/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper, which is not rebuilt here:
 * only what this project calls. There is no GL thread, so runOnGLThread runs on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Cocos2dxHelper {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static String getPackageName() {
        return sActivity.getPackageName();
    }

    public static void copyTextToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void runOnGLThread(Runnable runnable) {
        sActivity.runOnUiThread(runnable);
    }
}
