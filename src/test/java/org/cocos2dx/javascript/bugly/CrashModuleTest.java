package org.cocos2dx.javascript.bugly;

import static org.cocos2dx.javascript.AppActivityTest.lastLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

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
    private AppActivity activity;

    @Before
    public void start() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void initStartsTheSdkWithTheAppAndDevice() {
        assertEquals("started YOUR_BUGLY_APP_ID: deviceId=device-1, model=" + Build.MODEL
                + ", channel=Star99, version=1.0, package=org.cocos2dx.star99", lastLog("CrashReport"));
    }

    @Test
    public void reportShowsTheTipOncePerErrorAndCopiesItOnDismiss() {
        CrashModule.isCloseErrorTip(false);
        for (int i = 0; i < 2; i++) {
            CrashModule.reportException("Lobby", "boom", "at lobby.js:1");
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(lastLog("CrashReport").startsWith("report to YOUR_BUGLY_APP_ID: category=8, name=Lobby, message=boom, stack=at lobby.js:1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("错误提示", shadowOf(dialog).getTitle().toString());
        String text = shadowOf(dialog).getMessage().toString();
        assertTrue(text.endsWith("发生位置：Lobby\n错误信息：boom\n堆栈信息：at lobby.js:1"));
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void emptyFieldsAreUnknownAndClosedTipsShowNothing() {
        CrashModule.isCloseErrorTip(true);
        CrashModule.reportException("", null, "");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lastLog("CrashReport").contains("name=未知, message=未知, stack=未知"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void userDataSetsTheUserAndKeepsTheJson() {
        CrashModule.setCrashUserData("{\"AccountID\":42,\"nickName\":\"Bob\"}");
        CrashModule.setCrashUserData("{\"AccountID\":7}");
        CrashModule.setCrashUserData("not json");
        CrashModule.setCrashUserData("");
        CrashModule.reportException("Hall", "e", "s");

        String report = lastLog("CrashReport");
        assertTrue(report, report.contains("user=7#未知, userData={42={\"AccountID\":42,\"nickName\":\"Bob\"}, 7={\"AccountID\":7}}"));
        assertTrue(lastLog(CrashModule.TAG).startsWith("Value not of type"));
    }

    @Test
    public void isDebugReadsTheDebuggableFlag() {
        assertFalse(CrashModule.isDebug(activity));
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(CrashModule.isDebug(activity));
    }
}
