/*
 * Starts Telegram login by opening TGAuthWebView on the UI thread with an auth URL built from the
 * bot id and the app scheme. It also reports whether the Telegram app is installed. init must run
 * first: while the stored activity and context are null, isAppInstalled returns false and login
 * returns early.
 */
package org.cocos2dx.javascript.telegram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TGModule {
    public static String TAG = "TGModule";
    private static Cocos2dxActivity _activity = null;
    private static Context _context = null;

    /**
     * The same scheme is used for origin, for return_to and for the dialog's redirect check, so
     * all three stay in step.
     */
    private static final String appScheme = "demogames";
    private static final String bot_id = "demogames";
    private static final String bot_token = "abcdefg"; //token

    // 需要配置api id和hash
    private static final int API_ID = 123456; // 替换为你的 API ID，如：12345678
    private static final String API_HASH = "abcdefg"; // 替换为你的 API Hash

    /**
     * Reads the base context stored by init, so init must run first.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * _context.getResources().getDisplayMetrics().density);
    }

    public static void init(Cocos2dxActivity activity) {
        _activity = activity;
        _context = activity.getBaseContext();
    }

    public static boolean isAppInstalled() {
        if(_context == null){
            return false;
        }

        // A missing package throws NameNotFoundException, which is logged and gives false.
        try {
            // 通过 org.telegram.messenger 包名获取应用信息来判断是否安装了Telegram
            _context.getPackageManager().getPackageInfo("org.telegram.messenger", 0);
            return true;
        }catch (PackageManager.NameNotFoundException e){
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    public static void login() {
        if(_activity == null){
            return;
        }

        try {
            _activity.runOnUiThread(new Runnable() {
                public void run() {
                    String authUrl = "https://oauth.telegram.org/auth" +
                            "?bot_id=" + bot_id +
                            "&origin=" + Uri.encode(appScheme + "://") +
                            "&embed=1" +
                            "&request_access=write" +
                            "&return_to=" + Uri.encode(appScheme + "://");

                    TGAuthWebView tgAuthWebView = new TGAuthWebView(_activity);
                    tgAuthWebView.show();

                    // These fields are set after show but before loadUrl. The dialog's redirect
                    // check and its HMAC both depend on them being in place by then.
                    tgAuthWebView.appScheme = appScheme;
                    tgAuthWebView.bot_token = bot_token;
                    tgAuthWebView.bot_id = bot_id;
                    tgAuthWebView.loadUrl(authUrl);
                }
            });
        }catch (Exception e){
            // Only exceptions from posting the task are caught here. Errors thrown inside run are
            // not.
            Log.d(TAG, e.getMessage());
        }
    }

    public static void logout() {

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private static void toast(String message) {
        if (_context == null) {
            return;
        }
        Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
    }

}
