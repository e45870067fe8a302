/*
 * Wraps Facebook login for the game. init registers a single callback with LoginManager, and login
 * starts the permission request on the UI thread. The activity must forward its results to
 * onActivityResult so that the shared CallbackManager can deliver them. On success, the callback
 * asks the Graph API for the user's id and name, builds a result JSON and sends it to the script
 * side under fbLoginCb. Errors are logged and shown as toasts, while a cancel is only logged.
 */
package org.cocos2dx.javascript.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.cocos2dx.javascript.JsTool;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import v0.f_2;

public class FBModule {
    public static String TAG = "FBModule";
    private static Cocos2dxActivity _activity = null;
    private static Context _context = null;
    /**
     * Created in init. onActivityResult ignores results while it is still null.
     */
    private static CallbackManager _callbackManager = null;

    public static void init(Cocos2dxActivity activity) {
        _activity = activity;
        _context = activity.getBaseContext();

        // The SDK is fully initialised before the CallbackManager and LoginManager are used below.
        FacebookSdk.fullyInitialize();
        _callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback( _callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, error.getMessage());
                toast(error.getMessage());
            }

            @Override
            public void onSuccess(final LoginResult results) {
                //current access token
                GraphRequest request = GraphRequest.newMeRequest(
                        results.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A null object means the Graph request returned no user data, so
                                // nothing is sent to the script side.
                                if(object == null){
                                    toast("get userinfo error");
                                    return;
                                }

                                try {
                                    Log.d(TAG, object.toString());
                                    JSONObject jsonObject = new JSONObject();
                                    // getString throws when id or name is absent, which lands in
                                    // the catch with a toast. gender uses optString, so it becomes
                                    // an empty string when missing.
                                    String id = object.getString("id");
                                    jsonObject.put("result", 1);
                                    jsonObject.put("uid", id);
                                    jsonObject.put("token", results.getAccessToken().getToken());
                                    jsonObject.put("name", object.getString("name"));
                                    // The avatar link is built from the user id rather than read
                                    // from the response.
                                    jsonObject.put("headUrl", "https://graph.facebook.com/" + id + "/picture?type=large");
                                    jsonObject.put("gender", object.optString("gender"));
                                    JsTool.sendToPlatformApiCbFunc("fbLoginCb", jsonObject);
                                }catch (Exception e){
                                    Log.e(TAG, e.getMessage());
                                    toast(e.getMessage());
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // Only these fields are requested. email is asked for but is not copied into the
                // result.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.w(TAG, "facebook login cancel");
            }
        });
    }

    /**
     * True when f_2.b() returns a non-empty string.
     */
    public static boolean isAppInstalled() {
        return !TextUtils.isEmpty(f_2.b());
    }

    public static void login() {
        // init must have run first, because _activity is used below without a null check.
        if (!isAppInstalled()) {
            toast("Please install the facebook app");
            return;
        }

        // The login request, asking for public_profile and email, is posted to the UI thread. Its
        // outcome comes back through onActivityResult to the callback registered in init.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                LoginManager.getInstance().logInWithReadPermissions(_activity, Arrays.asList("public_profile", "email"));
            }
        });
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Must be called from the activity's own onActivityResult. Otherwise the registered callback
     * never sees the login result.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (_callbackManager != null) {
            _callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Silently skipped before init, while no context is stored.
     */
    private static void toast(String message) {
        if (_context == null) {
            return;
        }
        Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
    }
}
