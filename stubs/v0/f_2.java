/*
 * Stand-in for the Facebook SDK's helper that finds the installed Facebook app (a sign-in service, not rebuilt here).
 * b() takes no context, so it asks the running application's package manager.
 */
package v0;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

public class f_2 {
    private static final String FACEBOOK_APP = "com.facebook.katana";

    public static String b() {
        try {
            ActivityThread.currentApplication().getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return FACEBOOK_APP;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
