// Stand-in for Umeng social's PlatformConfig: logs the platform set-up, keeps nothing.
package com.umeng.socialize;

import android.util.Log;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
        Log.i("PlatformConfig", "setWeixin " + appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        Log.i("PlatformConfig", "setSinaWeibo " + appKey);
    }

    public static void setQQZone(String appId, String appKey) {
        Log.i("PlatformConfig", "setQQZone " + appId);
    }
}
