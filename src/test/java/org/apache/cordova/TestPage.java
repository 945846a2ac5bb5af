package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;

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

    public static class Result extends CallbackContext {
        public final List<PluginResult> sent = new ArrayList<>();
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
