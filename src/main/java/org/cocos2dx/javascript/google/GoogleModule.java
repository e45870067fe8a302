/*
 * Holds the activity and base context as entry points for Google login, logout and payment. init
 * stores them, and toast shows a long message once a context is set.
 */
package org.cocos2dx.javascript.google;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GoogleModule {
    public static String TAG = "GoogleModule";
    private static Cocos2dxActivity _activity = null;
    private static Context _context = null;

    public static void init(Cocos2dxActivity activity) {
        _activity = activity;
        _context = activity.getBaseContext();
    }

    public static void login() {
        
    }

    public static void logout() {
        
    }

    public static void pay() {

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Does nothing before init.
     */
    private static void toast(String message) {
        if (_context == null) {
            return;
        }
        Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
    }
}
