// Stand-in for JPush's JPushInterface: logs the call, keeps nothing.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static void onResume(Context context) {
        Log.i("JPushInterface", "onResume");
    }
}
