// Stand-in for the Facebook SDK's CallbackManager: activity results are only logged.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.i("CallbackManager", "onActivityResult " + requestCode + " " + resultCode);
                    // Always true here; the real SDK answers false for unhandled request codes.
                    return true;
                }
            };
        }
    }
}
