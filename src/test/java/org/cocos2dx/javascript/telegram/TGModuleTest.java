/*
 * Robolectric tests of the Telegram module's install check and its WebView login dialog. Before
 * each test, AppActivity starts and login shows a TGAuthWebView. redirect feeds a URL to the
 * dialog's WebViewClient as the page would, and authResult builds a signed tgAuthResult redirect.
 * The tests then check the bridge log, the toasts, the title bar and whether the dialog is still
 * showing.
 */
package org.cocos2dx.javascript.telegram;

import static org.cocos2dx.javascript.AppActivityTest.install;
import static org.cocos2dx.javascript.AppActivityTest.lastLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.star99.R;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TGModuleTest {
    private TGAuthWebView dialog;
    private WebView webView;

    @Before
    public void login() {
        Robolectric.buildActivity(AppActivity.class).setup();
        TGModule.login();
        // The newest dialog is the one login just showed; its WebView is found through the layout
        // id.
        dialog = (TGAuthWebView) ShadowDialog.getLatestDialog();
        webView = dialog.findViewById(R.id.webview);
    }

    /** The page sends the WebView to this URL; answers whether the dialog took it. */
    private boolean redirect(final String url) {
        // The client only needs the URL; the other request fields are fixed plausible values.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    /** A user as Telegram answers one; the optional fields only when given. */
    private static JSONObject user(long authDate, boolean optionalFields) throws Exception {
        // Values are stored as strings so that the signed text and the JSON sent agree exactly.
        JSONObject user = new JSONObject().put("auth_date", String.valueOf(authDate)).put("first_name", "Ann").put("id", "77");
        return optionalFields ? user.put("last_name", "Lee").put("photo_url", "https://t.me/i/77.jpg").put("username", "ann") : user;
    }

    /** A tgAuthResult redirect, signed with this key as Telegram signs it: over the given fields, sorted. */
    private static String authResult(JSONObject user, String botToken) throws Exception {
        // One key=value line per field; hash is added only afterwards, so it is never part of the
        // signed text.
        List<String> fields = new ArrayList<>();
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.add(key + "=" + user.getString(key));
        }
        // Sorting puts the lines in key order, e.g. auth_date before first_name before id before
        // last_name.
        Collections.sort(fields);
        Mac mac = Mac.getInstance("HmacSHA256");
        // The HMAC key is the SHA-256 digest of the bot token's UTF-8 bytes, not the token itself.
        mac.init(new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(botToken.getBytes(StandardCharsets.UTF_8)), "HmacSHA256"));
        StringBuilder hash = new StringBuilder();
        // The lines are joined with newlines, and each MAC byte is written as two lowercase hex
        // digits, giving 64 characters.
        for (byte b : mac.doFinal(TextUtils.join("\n", fields).getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b));
        }
        // The hash is added to the same JSON, and the whole object is URL-encoded into the scheme
        // URL.
        return "demogames://?tgAuthResult=" + Uri.encode(user.put("hash", hash).toString());
    }

    @Test
    public void isAppInstalledFindsTelegram() {
        assertFalse(TGModule.isAppInstalled());
        install("org.telegram.messenger");
        assertTrue(TGModule.isAppInstalled());
    }

    @Test
    public void loginSendsTheVerifiedUserToTheGame() throws Exception {
        assertNotNull("the dialog's window has the activity's token", dialog.getWindow().getAttributes().token);
        // The login page URL carries the bot id, embed and write access, with origin and return_to
        // URL-encoded.
        assertEquals("https://oauth.telegram.org/auth?bot_id=demogames&origin=demogames%3A%2F%2F&embed=1"
                + "&request_access=write&return_to=demogames%3A%2F%2F", shadowOf(webView).getLastLoadedUrl());

        // The current time in seconds keeps auth_date fresh, and signing with the key the module
        // checks against makes the hash match, so the dialog takes the redirect.
        assertTrue(redirect(authResult(user(System.currentTimeMillis() / 1000, true), "abcdefg")));
        shadowOf(Looper.getMainLooper()).idle();

        // With the optional fields present, name comes from username and headUrl from photo_url.
        assertEquals("PlatformApi.tgLoginCb({\"result\":1,\"uid\":\"77\",\"name\":\"ann\","
                + "\"headUrl\":\"https:\\/\\/t.me\\/i\\/77.jpg\",\"gender\":\"male\"});", lastLog(Cocos2dxJavascriptJavaBridge.TAG));
        assertFalse(dialog.isShowing());

        // a user without last name, username and photo
        login();
        assertTrue(redirect(authResult(user(System.currentTimeMillis() / 1000, false), "abcdefg")));
        shadowOf(Looper.getMainLooper()).idle();

        // Without the optional fields, name and headUrl are sent as empty strings rather than left
        // out.
        assertEquals("PlatformApi.tgLoginCb({\"result\":1,\"uid\":\"77\",\"name\":\"\",\"headUrl\":\"\",\"gender\":\"male\"});",
                lastLog(Cocos2dxJavascriptJavaBridge.TAG));
    }

    @Test
    public void badOrStaleHashIsRefused() throws Exception {
        // A different bot token gives a mismatched hash: the redirect is refused, a toast shows
        // and the dialog closes.
        assertFalse(redirect(authResult(user(System.currentTimeMillis() / 1000, true), "other-bot")));
        assertEquals("verify auth data fail!", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        login();
        // An auth_date 301 s in the past is refused as stale, which adds a second toast.
        assertFalse(redirect(authResult(user(System.currentTimeMillis() / 1000 - 301, true), "abcdefg")));
        assertEquals(2, ShadowToast.shownToastCount());
        // Neither refused redirect reaches the game's callback.
        assertNull(lastLog(Cocos2dxJavascriptJavaBridge.TAG));
    }

    @Test
    public void otherPagesLoadAndTheBarWorks() {
        // A URL without tgAuthResult is left for the WebView to load, so the client returns false.
        assertFalse(redirect("https://oauth.telegram.org/auth/login"));
        // The page title is copied into the dialog's title bar.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Log in");
        assertEquals("Log in", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

        // Clicking the close button dismisses the dialog.
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
