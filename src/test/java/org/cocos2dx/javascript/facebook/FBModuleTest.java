/*
 * Robolectric tests of the Facebook module's install check and login. Each test starts
 * AppActivity. answerLogin marks the Facebook app as installed and calls login. It then checks the
 * requested read permissions and answers the started sign-in activity with a result code and
 * intent. The tests read toasts and the bridge log to see what the game's scripts would receive.
 */
package org.cocos2dx.javascript.facebook;

import static org.cocos2dx.javascript.AppActivityTest.install;
import static org.cocos2dx.javascript.AppActivityTest.lastLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FBModuleTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Logs in and answers the sign-in with this result. */
    private void answerLogin(int resultCode, Intent answer) {
        // Without the installed app, login only shows a toast, so the package is installed before
        // each login.
        install("com.facebook.katana");
        FBModule.login();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Arrays.asList("public_profile", "email"), started.intent.getStringArrayListExtra("permissions"));
        // receiveResult delivers the answer to the activity's onActivityResult, which hands it to
        // the module.
        shadowOf(activity).receiveResult(started.intent, resultCode, answer);
    }

    private static Intent user(String token) {
        // The extras carry the token, id, name and email that a successful sign-in answer holds.
        return new Intent().putExtra("access_token", token).putExtra("id", "1001")
                .putExtra("name", "Ann").putExtra("email", "ann@example.com");
    }

    @Test
    public void isAppInstalledFindsTheFacebookApp() {
        assertFalse(FBModule.isAppInstalled());
        install("com.facebook.katana");
        assertTrue(FBModule.isAppInstalled());
    }

    @Test
    public void loginWithoutTheAppAsksToInstallIt() {
        FBModule.login();
        assertEquals("Please install the facebook app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void loginSendsTheUserToTheGame() {
        answerLogin(Activity.RESULT_OK, user("tok-1"));
        // The profile request answers on the main looper, so the looper must be idled before the
        // callback reaches the bridge log.
        shadowOf(Looper.getMainLooper()).idle();

        // Result 1 with uid and token from the answer, a picture URL built from the uid, and an
        // empty gender.
        assertEquals("PlatformApi.fbLoginCb({\"result\":1,\"uid\":\"1001\",\"token\":\"tok-1\",\"name\":\"Ann\","
                + "\"headUrl\":\"https:\\/\\/graph.facebook.com\\/1001\\/picture?type=large\",\"gender\":\"\"});",
                lastLog(Cocos2dxJavascriptJavaBridge.TAG));
    }

    @Test
    public void errorIsToastedAndCancelIsOnlyLogged() {
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("error", "network down"));
        assertEquals("network down", ShadowToast.getTextOfLatestToast());

        // Cancel shows no toast, so the count stays at 1 from the error above.
        answerLogin(Activity.RESULT_CANCELED, null);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("facebook login cancel", lastLog(FBModule.TAG));
    }

    @Test
    public void logoutBeforeTheUserInfoCameToastsAnError() {
        answerLogin(Activity.RESULT_OK, user("tok-2"));
        // Logging out before idling drops the signed-in user, so the pending profile request fails
        // and no login callback is sent.
        FBModule.logout();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("get userinfo error", ShadowToast.getTextOfLatestToast());
        assertNull(lastLog(Cocos2dxJavascriptJavaBridge.TAG));
    }
}
