/*
 * Robolectric tests of the crash module. Before each test, the crash SDK is pointed at a local
 * HTTP server that records each post's Cmd header and answers 500, a fixed device ID is set, and
 * AppActivity is started. The tests check the SDK's app, device, channel and version settings, and
 * the error-tip dialog with its clipboard copy. They also check how user data JSON is handled and
 * the debuggable check. The server and the recorded list are static, so they outlive a single test
 * and collect posts from every test in the class.
 */
package org.cocos2dx.javascript.bugly;

import static org.cocos2dx.javascript.AppActivityTest.lastLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashModuleTest {
    /** Bugly's command for a crash report, in the posts' Cmd header. */
    private static final String CRASH_REPORT = "830";
    /** The Cmd headers of the posts that reached this machine in place of Bugly's server. */
    private static final List<String> posts = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private AppActivity activity;

    @Before
    public void start() throws IOException {
        if (server == null) {
            // Port 0 asks the system for any free port, which is read back below for the server
            // URL; backlog 0 takes the default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                posts.add(exchange.getRequestHeaders().getFirst("Cmd"));
                // A 500 with length -1 sends no body; only the recorded header matters, not a
                // successful upload.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            server.start();
        }
        // Set again before each activity start so the SDK's posts reach this local server.
        CrashReport.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Set before the activity starts, so the device ID the SDK picks up is device-1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Whether a post with this command reached the server, waiting up to 10 s: Bugly posts on its own thread. */
    private static boolean posted(String cmd) throws InterruptedException {
        // 100 tries of 100 ms give the 10 s bound; the loop ends early once the command is
        // recorded.
        for (int i = 0; i < 100 && !posts.contains(cmd); i++) {
            Thread.sleep(100);
        }
        return posts.contains(cmd);
    }

    @Test
    public void initStartsTheSdkWithTheAppAndDevice() {
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals("device-1", CrashReport.getDeviceID(activity));
        assertEquals("Star99", CrashReport.getAppChannel());
        assertEquals("1.0", CrashReport.getAppVer());
    }

    @Test
    public void reportShowsTheTipOncePerErrorAndCopiesItOnDismiss() throws InterruptedException {
        CrashModule.isCloseErrorTip(false);
        // The same error is reported twice; the single shown dialog checked below proves the tip
        // appears once per error.
        for (int i = 0; i < 2; i++) {
            CrashModule.reportException("Lobby", "boom", "at lobby.js:1");
            // Idling the main looper runs the posted dialog work before the next report.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(posted(CRASH_REPORT));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("错误提示", shadowOf(dialog).getTitle().toString());
        String text = shadowOf(dialog).getMessage().toString();
        assertTrue(text.endsWith("发生位置：Lobby\n错误信息：boom\n堆栈信息：at lobby.js:1"));
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        // Dismissing and then idling triggers the copy; the clipboard must then hold exactly the
        // dialog's text.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void emptyFieldsAreUnknownAndClosedTipsShowNothing() {
        CrashModule.isCloseErrorTip(false);
        // Empty and null fields alike show the unknown placeholder on all three lines.
        CrashModule.reportException("", null, "");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("发生位置：未知\n错误信息：未知\n堆栈信息：未知"));
        dialog.dismiss();

        // With tips closed no dialog appears, so the count stays at the one from the first report.
        CrashModule.isCloseErrorTip(true);
        CrashModule.reportException("Hall", "e", "s");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void userDataSetsTheUserAndKeepsTheJson() {
        // Four calls in order. Each valid JSON is kept under its own AccountID, and the user ID
        // comes from the last valid one: 7, then #, then the unknown placeholder, since it has no
        // nickName.
        CrashModule.setCrashUserData("{\"AccountID\":42,\"nickName\":\"Bob\"}");
        CrashModule.setCrashUserData("{\"AccountID\":7}");
        CrashModule.setCrashUserData("not json");
        CrashModule.setCrashUserData("");

        assertEquals("7#未知", CrashReport.getUserId());
        assertEquals("{\"AccountID\":42,\"nickName\":\"Bob\"}", CrashReport.getUserData(activity, "42"));
        assertEquals("{\"AccountID\":7}", CrashReport.getUserData(activity, "7"));
        // The newest log is org.json's error for the text that is not JSON, so the empty string
        // logs nothing after it.
        assertTrue(lastLog(CrashModule.TAG).startsWith("Value not of type"));
    }

    @Test
    public void isDebugReadsTheDebuggableFlag() {
        assertFalse(CrashModule.isDebug(activity));
        // Sets the debuggable bit on the activity's own ApplicationInfo; the next assertion shows
        // isDebug reads these flags.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(CrashModule.isDebug(activity));
    }
}
