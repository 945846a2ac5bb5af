// Stand-in for Umeng analytics' AnalyticsConfig: logs the call, keeps nothing.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
    public static void enableEncrypt(boolean enable) {
        Log.i("AnalyticsConfig", "enableEncrypt " + enable);
    }
}
