package org.apache.cordova;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test helper: the activity's web view and plugins, and a CallbackContext that keeps what it is sent. */
public class TestPage {
    public static CordovaWebView appView(CordovaActivity activity) {
        return activity.appView;
    }

    public static Result exec(CordovaActivity activity, String service, String action, String args) throws Exception {
        Result result = new Result(activity.appView);
        CordovaPlugin plugin = activity.appView.getPluginManager().getPlugin(service);
        result.handled = plugin.execute(action, "[" + args + "]", result);
        return result;
    }

    /** exec as Cordova's bridge calls it, from a thread of its own; then the UI thread's queue runs. */
    public static Result execFromBridge(CordovaActivity activity, String service, String action, String args) throws Exception {
        Result[] result = new Result[1];
        Thread bridge = new Thread(() -> {
            try {
                result[0] = exec(activity, service, action, args);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        bridge.join();
        shadowMainLooper().idle();
        return result[0];
    }

    /** The page channel that _android_setCallback opens. */
    public static Result channel(CordovaActivity activity) throws Exception {
        return exec(activity, "BPCDVPlugin", "_android_setCallback", "{}");
    }

    public static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    public static class Result extends CallbackContext {
        public final List<PluginResult> sent = new CopyOnWriteArrayList<>();
        public boolean handled;

        Result(CordovaWebView view) {
            super("test", view);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            sent.add(pluginResult);
        }

        /** "ok:<message>" or "error:<message>" of the last result, null when none was sent. */
        public String last() {
            if (sent.isEmpty()) return null;
            PluginResult r = sent.get(sent.size() - 1);
            String message = r.getStrMessage() != null ? r.getStrMessage() : r.getMessage();
            return (r.getStatus() == PluginResult.Status.OK.ordinal() ? "ok:" : "error:") + message;
        }

        /** last() once a result sent from Cordova's thread pool has arrived. */
        public String await() throws InterruptedException {
            for (int i = 0; i < 200 && sent.isEmpty(); i++) {
                shadowMainLooper().idle();
                Thread.sleep(25);
            }
            shadowMainLooper().idle();
            return last();
        }

        /** The {name, args} of each event sent on this page channel. */
        public List<JSONObject> events() throws Exception {
            List<JSONObject> events = new ArrayList<>();
            for (PluginResult r : sent) {
                JSONObject message = new JSONObject(r.getMessage());
                if ("event".equals(message.getString("type"))) events.add(message.getJSONObject("data"));
            }
            return events;
        }
    }
}
