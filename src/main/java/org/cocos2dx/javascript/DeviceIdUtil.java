/*
 * Returns the device's ANDROID_ID from secure settings, or null when that setting holds no value.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
