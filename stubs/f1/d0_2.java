/*
 * Stand-in for the Facebook SDK's login manager (a sign-in service, not rebuilt here).
 * l() starts the sign-in activity for a result, with the read permissions in the intent;
 * its answer, handed back through the callback manager, signs a user in:
 * RESULT_OK with the extras "access_token", "id", "name" and "email" signs that user in,
 * an "error" extra fails, RESULT_CANCELED cancels.
 */
package f1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import f0.n_2;
import f0.p_2;
import f0.s_2;

import java.util.ArrayList;
import java.util.Collection;

public class d0_2 {
    public static final String ACTION_LOGIN = "f1.d0_2.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final int REQUEST_CODE = 0x7f01;

    private static final d0_2 instance = new d0_2();

    private String accessToken;
    private Bundle user;

    public static d0_2 i() {
        return instance;
    }

    /** Registers the login callback with the callback manager. */
    public void q(n_2 callbackManager, final p_2<f0_2> callback) {
        callbackManager.register(REQUEST_CODE, new n_2.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (error != null) {
                    callback.b(new s_2(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    accessToken = data.getStringExtra("access_token");
                    user = data.getExtras();
                    callback.a(new f0_2(accessToken));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /** Signs in with the read permissions. */
    public void l(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Signs out. */
    public void m() {
        accessToken = null;
        user = null;
    }

    /** The user signed in under this token, or null. */
    public Bundle user(String token) {
        return token != null && token.equals(accessToken) ? user : null;
    }
}
