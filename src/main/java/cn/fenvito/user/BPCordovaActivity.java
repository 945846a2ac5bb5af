/*
 * Base Cordova activity that links native code with the page's JavaScript. Every outgoing message
 * goes through sendMessageToJS as {type, data} on a kept-open plugin callback. Events use type
 * "event" and evalJs uses type "eval". Subclasses hold events raised before the page's plugin
 * reports ready in jsEventPool, and setIsWebviewPluginReady replays them. invokeJsWithArgsHandler
 * stores a handler under a random id, and invokeJsCallbackWithHandlerIdErrorResult runs that
 * handler once when the page answers. The class also forwards page-load messages, analytics pause
 * and resume, and share activity results.
 */
package cn.fenvito.user;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class BPCordovaActivity extends CordovaActivity {
    /**
     * Subclasses read this to decide whether to send an event now or add it to jsEventPool.
     */
    protected boolean isWebviewPluginReady = false;
    private boolean webLoaded = false;
    /**
     * Each entry maps an event name to its args. Entries are sent in list order when the plugin
     * reports ready.
     */
    protected ArrayList<HashMap<String, JSONObject>> jsEventPool = new ArrayList<>();
    /**
     * Handlers still waiting for a JavaScript answer, keyed by an 8-character random id.
     */
    private HashMap<String, CallbackInterface> invokeJsPool = new HashMap<>();
    public CallbackManager fbCallbackManager;
    /**
     * Set before a share starts. onActivityResult routes the result by this value and then resets
     * it to null.
     */
    public String shareType = null;

    public void invokeJsWithArgsHandler(String method, HashMap args, CallbackInterface handler) {
        String handlerId;
        // New ids are drawn until one is not already in the pool, so a pending handler is never
        // replaced.
        do {
            handlerId = BPSharedInApp.randomString(8);
        } while (invokeJsPool.get(handlerId) != null);

        invokeJsPool.put(handlerId, handler);
        JSONObject _args = new JSONObject();
        try {
            _args.put("handler", handlerId);
            _args.put("args", args);
        } catch (Exception e) {
        }

        // For example, method "handlePopClose" goes out as event "@register:handlePopClose" with
        // args {handler: id, args: args}. The page must answer with that id.
        sendEventToJSWithArgs("@register:"+method, _args);
    }

    /**
     * Runs the handler and then removes it, so each id is answered only once. An unknown id, or
     * one already answered, returns false and does nothing.
     */
    public boolean invokeJsCallbackWithHandlerIdErrorResult(String handlerId, HashMap error, Object result) {
        boolean handled = false;
        if (invokeJsPool.containsKey(handlerId)) {
            invokeJsPool.get(handlerId).callback(error, result);
            invokeJsPool.remove(handlerId);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        fbCallbackManager = CallbackManager.Factory.create();
    }

    public void onWebPageLoadingStarted(String url) {

    }
    public void onWebPageLoadingFinished(String url) {
        setWebLoaded();
    }

    public void hideLoadingToast() {}

    /**
     * Only the first finished page load hides the loading toast. Later loads leave it alone.
     */
    public void setWebLoaded() {
        if (!webLoaded) {
            webLoaded = true;
            hideLoadingToast();
        }
    }

    public Boolean shouldAllowNavigation (String url) {
        return null;
    }

    public Boolean onOverrideUrlLoading (String url) {
        return false;
    }

    protected void onResume() {
        super.onResume();

        /* 友盟应用统计*/
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();

        /* 友盟应用统计*/
        MobclickAgent.onPause(this);
    }

    /**
     * For these two ids, data is the page URL. Every other id is passed only to the superclass.
     */
    public Object onMessage(String id, Object data) {
        super.onMessage(id, data);

        if("onPageStarted".equals(id)){
            onWebPageLoadingStarted((String)data);
        }else if("onPageFinished".equals(id)){
            onWebPageLoadingFinished((String)data);
        }

        return null;
    }

    /**
     * Replays every pooled event in the order it was added, then empties the pool, so each is
     * sent once.
     */
    public void setIsWebviewPluginReady(boolean val) {
        // The pool is replayed and cleared whatever val is.
        isWebviewPluginReady = val;

        // send pool
        int len = jsEventPool.size();
        for (int i = 0; i<len; i++) {
            HashMap<String, JSONObject> eventCache = jsEventPool.get(i);
            Iterator<Map.Entry<String, JSONObject>> iterator = eventCache.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JSONObject> entry = iterator.next();
                String eventname = entry.getKey();
                JSONObject args = entry.getValue();
                sendEventToJSWithArgs(eventname, args);
            }
        }
        jsEventPool.clear();
    }

    public boolean getIsWebviewPluginReady() {
        return isWebviewPluginReady;
    }

    /**
     * While this is null, sendMessageToJS drops every message without sending it.
     */
    private CallbackContext jsChannelCallbackContext;

    public void setJsChannelCallbackContext(CallbackContext callbackContext) {
        jsChannelCallbackContext = callbackContext;
    }

    public void sendMessageToJS(String type, JSONObject data) {
        if (jsChannelCallbackContext != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("type", type);
                result.put("data", data);
            } catch (JSONException e) {}
            PluginResult dataResult = new PluginResult(PluginResult.Status.OK, result);
            // Keeping the callback lets the same context carry every later message.
            dataResult.setKeepCallback(true);
            jsChannelCallbackContext.sendPluginResult(dataResult);
        }
    }

    /**
     * For example, evalJs("x()") sends {type: "eval", data: {js: "x()"}}.
     */
    public void evalJs(String js) {
        try {
            JSONObject result = new JSONObject();
            result.put("js", js);
            sendMessageToJS("eval", result);
        } catch (JSONException e) {}
    }

    public void sendEventToJSWithArgs(String eventName, JSONObject args) {
        try {
            JSONObject argObj = new JSONObject();
            argObj.put("name", eventName);
            argObj.put("args", args);
            sendMessageToJS("event", argObj);
        } catch (JSONException e) {}
    }

    public static interface CallbackInterface {
        public void callback(HashMap error, Object result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A "facebook" share goes to the Facebook callback manager, and any other non-null type
        // goes to UMShareAPI. When shareType is null, neither is called.
        if ("facebook".equals(shareType))
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        else if (shareType != null)
            UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);

        shareType = null;
    }
}
