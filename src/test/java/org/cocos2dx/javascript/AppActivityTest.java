/*
 * Robolectric test that starting AppActivity initialises its modules. It also holds two helpers
 * the other test classes import: lastLog reads the newest captured log message for a tag, and
 * install makes the shadow package manager report a package as installed.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** The last message logged under the tag, or null. */
    public static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returning null when nothing was logged lets callers assert that a tag stayed silent.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** Makes the package manager answer that this app is installed. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void startInitsTheModules() {
        // setup() drives the activity through create, start and resume, so the module inits in
        // onCreate run here.
        Robolectric.buildActivity(AppActivity.class).setup();

        assertEquals("initialised", lastLog("FacebookSdk"));
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }
}
