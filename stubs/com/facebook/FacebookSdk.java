// Stand-in for the Facebook SDK's FacebookSdk: logs the set-up, keeps nothing.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize");
    }
}
