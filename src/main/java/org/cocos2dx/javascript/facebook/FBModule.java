package org.cocos2dx.javascript.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import f0.f0_2;
import f0.j0_2;
import f0.n_2;
import f0.o0_2;
import f0.p_2;
import f0.s_2;

import f1.d0_2;

import java.util.Arrays;

import org.cocos2dx.javascript.JsTool;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import v0.f_2;

public class FBModule {
    public static String TAG = "FBModule";
    private static Cocos2dxActivity _activity = null;
    private static Context _context = null;
    private static n_2 _callbackManager = null;

    public static void init(Cocos2dxActivity activity) {
        _activity = activity;
        _context = activity.getBaseContext();

        f0_2.j();
        _callbackManager = n_2.a_2.a();
        d0_2.i().q( _callbackManager, new p_2<f1.f0_2>() {
            @Override
            public void b(s_2 error) {
                Log.e(TAG, error.getMessage());
                toast(error.getMessage());
            }

            @Override
            public void a(final f1.f0_2 results) {
                //current access token
                j0_2 request = j0_2.B(
                        results.a(),
                        new j0_2.d_2() {
                            @Override
                            public void a(JSONObject object, o0_2 response) {
                                if(object == null){
                                    toast("get userinfo error");
                                    return;
                                }

                                try {
                                    Log.d(TAG, object.toString());
                                    JSONObject jsonObject = new JSONObject();
                                    String id = object.getString("id");
                                    jsonObject.put("result", 1);
                                    jsonObject.put("uid", id);
                                    jsonObject.put("token", results.a());
                                    jsonObject.put("name", object.getString("name"));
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
                parameters.putString("fields", "id,name,email");
                request.H(parameters);
                request.l();
            }

            @Override
            public void onCancel() {
                Log.w(TAG, "facebook login cancel");
            }
        });
    }

    public static boolean isAppInstalled() {
        return !TextUtils.isEmpty(f_2.b());
    }

    public static void login() {
        if (!isAppInstalled()) {
            toast("Please install the facebook app");
            return;
        }

        _activity.runOnUiThread(new Runnable() {
            public void run() {
                d0_2.i().l(_activity, Arrays.asList("public_profile", "email"));
            }
        });
    }

    public static void logout() {
        d0_2.i().m();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (_callbackManager != null) {
            _callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static void toast(String message) {
        if (_context == null) {
            return;
        }
        Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
    }
}
