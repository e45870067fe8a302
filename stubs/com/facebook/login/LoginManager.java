/*
 * Stand-in for the Facebook SDK's login manager (a sign-in service, not rebuilt here).
 * logInWithReadPermissions() starts the sign-in activity for a result, with the read permissions in the intent;
 * its answer, handed back through the callback manager, signs a user in:
 * RESULT_OK with the extras "access_token", "id", "name" and "email" signs that user in,
 * an "error" extra fails, RESULT_CANCELED cancels.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final int REQUEST_CODE = 0x7f01;

    private static final LoginManager instance = new LoginManager();

    private String accessToken;
    private Bundle user;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Registers the login callback with the callback manager. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    accessToken = data.getStringExtra("access_token");
                    user = data.getExtras();
                    callback.onSuccess(new LoginResult(new AccessToken(accessToken)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /** Signs in with the read permissions. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Signs out. */
    public void logOut() {
        // This clears only these fields, unlike the SDK's logOut, which also clears the current
        // access token and profile.
        accessToken = null;
        user = null;
    }

    /** The user signed in under this token, or null. */
    public Bundle user(String token) {
        return token != null && token.equals(accessToken) ? user : null;
    }
}
