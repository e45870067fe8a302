/*
 * Stand-in for the crash-report SDK (Bugly's CrashReport), under the shrunk names this code was built against,
 * with only the members that CrashModule calls. The SDK's server can't be reached here,
 * so in place of the upload each report is written to the log.
 */
package e3;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    public static final String TAG = "CrashReport";

    private static String sAppId;
    private static b_2 sStrategy;
    private static String sUserId;
    private static final Map<String, String> sUserData = new LinkedHashMap<>();

    /** The user strategy: what the reports say of the device and the app. */
    public static class b_2 {
        private String deviceId, deviceModel, channel, version, packageName;

        public b_2(Context context) {
        }

        public b_2 z(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public b_2 A(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public b_2 w(String channel) {
            this.channel = channel;
            return this;
        }

        public b_2 y(String version) {
            this.version = version;
            return this;
        }

        public b_2 x(String packageName) {
            this.packageName = packageName;
            return this;
        }

        @Override
        public String toString() {
            return String.format("deviceId=%s, model=%s, channel=%s, version=%s, package=%s",
                    deviceId, deviceModel, channel, version, packageName);
        }
    }

    /** Starts reporting. */
    public static void a(Context context, String appId, boolean debug, b_2 strategy) {
        sAppId = appId;
        sStrategy = strategy;
        Log.i(TAG, "started " + appId + ": " + strategy);
    }

    /** Sets the user. */
    public static void f(Context context, String userId) {
        sUserId = userId;
    }

    /** Puts one pair of user data. */
    public static void d(Context context, String key, String value) {
        sUserData.put(key, value);
    }

    /** Posts a caught exception. */
    public static void b(int category, String name, String message, String stack, Map<String, String> extra) {
        Log.e(TAG, String.format("report to %s: category=%d, name=%s, message=%s, stack=%s, user=%s, userData=%s, extra=%s, %s",
                sAppId, category, name, message, stack, sUserId, sUserData, extra, sStrategy));
    }
}
