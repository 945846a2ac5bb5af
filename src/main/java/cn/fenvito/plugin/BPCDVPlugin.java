/*
 * Bridges JavaScript calls from a Cordova web view to native Android features. execute maps each
 * action name to a private handler, which reads its input from the JSON object at args[0] and
 * answers through the given CallbackContext. Handlers cast the host activity to BPCordovaActivity
 * or PopWebViewActivity and work through it: navigation checks, JS callbacks, events and page
 * titles. Other handlers wrap the Umeng, Facebook and WeChat SDKs for login, sharing, payment and
 * analytics; several of these reply later from SDK listeners and post UI work to the UI thread.
 * Pop web views are opened with startActivityForResult, and onActivityResult turns their close
 * codes into JS events.
 */
package cn.fenvito.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.fenvito.user.BPApplication;
import cn.fenvito.user.BPCordovaActivity;
import cn.fenvito.user.BPSharedInApp;
import cn.fenvito.user.PopWebViewActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova creates the plugin instance. The constructor fills urlPackages and the analytics schema,
 * and no later code writes to either, so both are read-only tables for the handlers below.
 */
public class BPCDVPlugin extends CordovaPlugin {
    /**
     * Image used by shareByType when the caller gives no imgUrl or the given one fails the HEAD
     * probe. It applies only to share types that ask for image data.
     */
    public static final String defaultShareImage = "http://cdn.example/weixin/user/img/browser_only/logo-share.jpg";

    /**
     * Error codes are sent to JS as their numbers, not only for login: shareByType and
     * showSharePanel also report TYPE_NOT_SUPPORT and CANCEL through them.
     */
    public enum ErrorThirdLogin {
        TYPE_NOT_SUPPORT(1),
        APP_NOT_INSTALL(2),
        CANCEL(3);

        private int nCode = 0;

        ErrorThirdLogin(int _nCode) {
            nCode = _nCode;
        }

        /**
         * Returns the numeric code, so callbackContext.error receives, for example, "3" for CANCEL
         * rather than the constant's name.
         */
        public String toString() {
            return String.valueOf(nCode);
        }
    }

    /**
     * Maps canOpen's provider keys to Android package names. It is a raw HashMap, so canOpen reads
     * values back through toString.
     */
    private HashMap urlPackages = new HashMap();

    /**
     * Looks up the IWXAPI held by BPApplication on every call instead of caching it in the plugin.
     */
    private IWXAPI getIwxapi() {
        BPApplication application = (BPApplication) cordova.getActivity().getApplication();
        return application.getRegisteredIwxapi();
    }

    /**
     * Cordova builds the plugin with this no-argument constructor, so both tables exist before the
     * first execute call.
     */
    public BPCDVPlugin(){
        super();
        urlPackages.put("weixin", "com.tencent.mm");
        urlPackages.put("qq", "com.tencent.mobileqq");
        urlPackages.put("weibo", "com.sina.weibo");
        urlPackages.put("alipay", "com.eg.android.AlipayGphone");
        urlPackages.put("line", "jp.naver.line.android");
        urlPackages.put("whatsapp", "com.whatsapp");
        urlPackages.put("facebook", "com.facebook.katana");
        urlPackages.put("twitter", "com.twitter.android");
        urlPackages.put("instagram", "com.instagram.android");

        try {
            // Schema read by umengAnalytics. Each method name maps to its arguments, and each
            // argument is either a bare boolean (the required flag, with type string) or a
            // [required, type] pair whose type is string, boolean or map. For example, signIn
            // needs uid and may take provider, and event needs eventId and may take an attributes
            // object.
            String schemaJsonStr = "{"
                + "\"signIn\": {\"uid\":true, \"provider\":false},"
                + "\"signOut\":{},"
                + "\"startPage\":{\"name\":true},"
                + "\"endPage\":{\"name\":true},"
                + "\"encrypt\":{\"enable\":[true, \"boolean\"]},"
                + "\"crashReport\":{\"enable\":[true, \"boolean\"]},"
                + "\"reportError\":{\"error\":[true, \"string\"]},"
                + "\"willKill\":{},"
                + "\"event\":{\"eventId\":true, \"attributes\":[false, \"map\"]}"
            + "}";
            umengAnalyticsMethods = new JSONObject(schemaJsonStr);
        } catch (Exception e) {
            Log.i("plugin_log", e.toString());
        }
    }

    /**
     * Returning false for an unknown action lets Cordova report it as an invalid action. Each
     * known action sets handle and delegates; a JSONException that a handler does not catch leaves
     * this method as a thrown exception.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean handle = false;
        // Every action needs a JSON object at index 0, even actions that ignore it, because
        // getJSONObject(0) throws otherwise.
        JSONObject data = args.getJSONObject(0);

        // Marks the activity's plugin layer as ready; no result is sent to the callback.
        if (action.equals("_tell_native_ready")) {
            handle = true;
            final BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();
            activity.setIsWebviewPluginReady(true);
        }
        else if (action.equals("_android_setCallback")) {
            handle = true;

            _android_setCallback(data, callbackContext);
        }
        else if (action.equals("_android_isAppInBackgroundMode")) {
            handle = true;
            _android_isAppInBackgroundMode(data, callbackContext);
        }
        else if(action.equals("empty")) {
            handle = true;

        }
        else if(action.equals("alert")) {
            handle = true;
            this.alert(data, callbackContext);
        }
        else if (action.equals("showSharePanel")){
            handle = true;
            this.showSharePanel(data, callbackContext);
        }
        else if (action.equals("isInPopWebview")){
            handle = true;
            this.isInPopWebview(data, callbackContext);
        }
        else if (action.equals("openUrlWithNewWebview")){
            handle = true;
            this.openUrlWithNewWebview(data, callbackContext);
        }
        else if (action.equals("openAppState")){
            handle = true;
            this.openAppState(data, callbackContext);
        }
        else if (action.equals("webWindowBack")){
            handle = true;
            this.webWindowBack(data, callbackContext);
        }
        else if (action.equals("webWindowBackClose")){
            handle = true;
            this.webWindowBackClose(data, callbackContext);
        }
        else if(action.equals("wxpay")){
            handle = true;
            this.wxpay(data, callbackContext);
        }
        else if(action.equals("setPageTitle")){
            handle = true;
            this.setPageTitle(data, callbackContext);
        }
        else if(action.equals("canOpen")){
            handle = true;
            this.canOpen(data, callbackContext);
        }
        else if(action.equals("shareByType")){
            handle = true;
            this.shareByType(data, callbackContext);
        }
        else if(action.equals("setDomContentLoaded")){
            handle = true;
            this.setDomContentLoaded(data, callbackContext);
        }
        else if(action.equals("thirdLogin")){
            handle = true;
            this.thirdLogin(data, callbackContext);
        }
        else if(action.equals("umengAnalytics")){
            handle = true;
            this.umengAnalytics(data, callbackContext);
        }
        else if(action.equals("_invokeJsCallback")){
            handle = true;
            this._invokeJsCallback(data, callbackContext);
        }
        else if(action.equals("clearCachedPopview")){
            handle = true;
            this.clearCachedPopview(data, callbackContext);
        }

        return handle;
    }

    /**
     * Only acknowledges the call; nothing in the plugin or the activity is changed.
     */
    private void clearCachedPopview(final JSONObject data, final CallbackContext callbackContext) {
        callbackContext.success();
    }


    /**
     * Passes a result from JS to a pending callback that BPCordovaActivity keeps under handlerId.
     * Missing fields default to "", an empty error map and a null result. The activity's boolean
     * answer chooses between success and the "no such handlerId" error, and any exception is
     * reported by its toString.
     */
    private void _invokeJsCallback(JSONObject data, CallbackContext callbackContext) {
        try {
            String handlerId = "";
            if (!data.isNull("handlerId"))
                handlerId = data.getString("handlerId");

            JSONObject errorJson = new JSONObject();
            if(!data.isNull("error"))
                errorJson = data.getJSONObject("error");
            HashMap<String, Object> error = new HashMap(BPSharedInApp.jsonToMap(errorJson));

            Object result = null;
            if(!data.isNull("result"))
                result = data.get("result");

            BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();
            if (activity.invokeJsCallbackWithHandlerIdErrorResult(handlerId, error, result))
                callbackContext.success();
            else
                callbackContext.error("no such handlerId");
        }
        catch (Exception e) {
            callbackContext.error(e.toString());
        }
    }

    /**
     * Calls super but discards its answer. The activity's Boolean is returned as is, so its true,
     * false or null decides this plugin's vote.
     */
    @Override
    public Boolean shouldAllowNavigation(String url) {
        super.shouldAllowNavigation(url);
        final BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();
        return activity.shouldAllowNavigation(url);
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        super.onOverrideUrlLoading(url);
        final BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();
        // Uses the same activity check as shouldAllowNavigation, so both hooks agree for a given
        // URL: a refused URL is taken over (not loaded); an allowed one or no opinion (null)
        // overrides nothing.
        return Boolean.FALSE.equals(activity.shouldAllowNavigation(url));
    }


    /**
     * Argument schema built in the constructor and keyed by the JS method name; only
     * umengAnalytics reads it.
     */
    private JSONObject umengAnalyticsMethods;
    /**
     * Checks args against the schema entry for data.method, then calls the matching MobclickAgent
     * or AnalyticsConfig function. On success it replies with text naming the SDK call that was
     * made. A missing required argument or a type mismatch stops before any SDK call, and an
     * unknown method gets "method not support".
     */
    private void umengAnalytics(JSONObject data, CallbackContext callbackContext) {
        final BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();

        try {
            String method = "";
            if(!data.isNull("method"))
                method = data.getString("method");

            JSONObject args = new JSONObject();
            if(!data.isNull("args"))
                args = data.getJSONObject("args");

            // isNull is also true for an absent key, so an empty or unknown method name takes the
            // else branch.
            if(!umengAnalyticsMethods.isNull(method)) {
                JSONObject methodArgsConf = umengAnalyticsMethods.getJSONObject(method);
                Iterator<String> it = methodArgsConf.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String argType = "string";

                    Boolean isArgRequired;
                    // A bare boolean means required with type string. For a [required, type] array
                    // getBoolean throws, and the catch reads both parts; for example, attributes
                    // [false, "map"] gives optional with type map. An empty entry such as signOut
                    // runs no loop.
                    try {
                        isArgRequired = methodArgsConf.getBoolean(key);
                    } catch (Exception e) {
                        JSONArray pair = methodArgsConf.getJSONArray(key);
                        isArgRequired = pair.getBoolean(0);
                        argType = pair.getString(1);
                    }
                    if(isArgRequired && args.isNull(key)) {
                        callbackContext.error("argument '" + key + "' is missing");
                        return;
                    }

                    try {
                        // The getters' return values are dropped. They are called only so that a
                        // JSONException marks a type mismatch; absent optional arguments are not
                        // checked.
                        if(!args.isNull(key)) {
                            if("string".equals(argType))
                                args.getString(key);
                            else if("boolean".equals(argType))
                                args.getBoolean(key);
                            else if("map".equals(argType))
                                args.getJSONObject(key);
                        }
                    } catch (Exception e) {
                        callbackContext.error("argument '" + key + "' type not match");
                        return;
                    }
                }

                // Names the SDK call in the success reply. Each of the nine methods in the schema
                // has a branch below, so a method that passed the schema check always sets it.
                String umengMethodName = "";
                if("event".equals(method)) {
                    if(args.isNull("attributes")) {
                        umengMethodName = "MobclickAgent.onEvent(Context,String)";
                        MobclickAgent.onEvent(activity, args.getString("eventId"));
                    } else {
                        // Each attribute value goes through getString, so the SDK receives a
                        // String-to-String map.
                        HashMap<String, String> attrs = new HashMap();
                        JSONObject attributes = args.getJSONObject("attributes");
                        Iterator<String> attributeKeys = attributes.keys();
                        while (attributeKeys.hasNext()) {
                            String key = attributeKeys.next();
                            attrs.put(key, attributes.getString(key));
                        }

                        umengMethodName = "MobclickAgent.onEvent(Context,String,Map)";
                        MobclickAgent.onEvent(activity, args.getString("eventId"), attrs);
                    }
                } else if ("startPage".equals(method)) {
                    umengMethodName = "MobclickAgent.onPageStart(String)";
                    MobclickAgent.onPageStart(args.getString("name"));
                } else if ("endPage".equals(method)) {
                    umengMethodName = "MobclickAgent.onPageEnd(String)";
                    MobclickAgent.onPageEnd(args.getString("name"));
                } else if ("signIn".equals(method)) {
                    // uid is required by the schema, so the validation loop has already ensured it
                    // is present.
                    String uid = args.getString("uid");
                    if(args.isNull("provider")) {
                        umengMethodName = "MobclickAgent.onProfileSignIn(String)";
                        MobclickAgent.onProfileSignIn(uid);
                    } else {
                        umengMethodName = "MobclickAgent.onProfileSignIn(String,String)";
                        MobclickAgent.onProfileSignIn(uid, args.getString("provider"));
                    }
                } else if ("signOut".equals(method)) {
                    umengMethodName = "MobclickAgent.onProfileSignOff()";
                    MobclickAgent.onProfileSignOff();
                } else if ("encrypt".equals(method)) {
                    umengMethodName = "MobclickAgent.enableEncrypt(Boolean)";
                    AnalyticsConfig.enableEncrypt(args.getBoolean("enable"));
                } else if ("crashReport".equals(method)) {
                    umengMethodName = "MobclickAgent.setCatchUncaughtExceptions(Boolean)";
                    MobclickAgent.setCatchUncaughtExceptions(args.getBoolean("enable"));
                } else if ("reportError".equals(method)) {
                    umengMethodName = "MobclickAgent.reportError(String)";
                    MobclickAgent.reportError(activity, args.getString("error"));
                } else if ("willKill".equals(method)) {
                    umengMethodName = "MobclickAgent.onKillProcess(Context)";
                    MobclickAgent.onKillProcess(activity);
                }

                callbackContext.success(umengMethodName);
            } else {
                callbackContext.error("method not support");
            }
        } catch (Exception e) {
            callbackContext.error(e.toString());
        }
    }


    private void setDomContentLoaded(final JSONObject data, CallbackContext callbackContext) {
        final BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();
        activity.setWebLoaded();
        callbackContext.success();
    }

    /**
     * Logs in through the Umeng social SDK for weixin, qq or weibo in two steps: doOauthVerify
     * first, then getPlatformInfo once that completes. Success replies {auth, info}, both built
     * from the SDK's string maps. Errors come back as ErrorThirdLogin codes: 1 for an unknown
     * type, 2 when the platform app is missing, and 3 for a cancel at either step. SDK errors send
     * the throwable's text.
     */
    private void thirdLogin(final JSONObject data, final CallbackContext callbackContext) {
        final BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();

        try {
            String type = "";
            if(!data.isNull("type"))
                type = data.getString("type");

            SHARE_MEDIA platform;
            if ("weixin".equals(type))
                platform = SHARE_MEDIA.WEIXIN;
            else if ("qq".equals(type))
                platform = SHARE_MEDIA.QQ;
            else if ("weibo".equals(type))
                platform = SHARE_MEDIA.SINA;
            else {
                callbackContext.error(ErrorThirdLogin.TYPE_NOT_SUPPORT.toString());
                return;
            }

            // Checked before any UI work, so a missing app fails at once with code 2.
            if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
                callbackContext.error(ErrorThirdLogin.APP_NOT_INSTALL.toString());
            } else {
                final SHARE_MEDIA pf = platform;
                // The SDK calls are started on the UI thread, because execute runs off it.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        final UMShareAPI umShareAPI = UMShareAPI.get(activity);

                        umShareAPI.doOauthVerify(activity, pf, new UMAuthListener() {
                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> authMap) {
                                // authMap is final so that this nested listener can put it beside
                                // infoMap in a single reply.
                                umShareAPI.getPlatformInfo(activity, pf, new UMAuthListener() {
                                    @Override
                                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> infoMap) {
                                        JSONObject backData = new JSONObject();
                                        try {
                                            backData.put("auth", new JSONObject(authMap));
                                            backData.put("info", new JSONObject(infoMap));
                                            callbackContext.success(backData);
                                        } catch (JSONException e) {
                                            callbackContext.error(e.toString());
                                        }
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                        callbackContext.error(throwable.toString());
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media, int i) {
                                        callbackContext.error(ErrorThirdLogin.CANCEL.toString());
                                    }
                                });
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                callbackContext.error(throwable.toString());
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int i) {
                                callbackContext.error(ErrorThirdLogin.CANCEL.toString());
                            }
                        });
                    }
                });
            }
        } catch (JSONException e) {
            callbackContext.error(e.toString());
        }
    }

    /**
     * Shares one link to the platform named by data.type. Missing fields become "", and an empty
     * title becomes a fixed default title. Weixin session, Weixin timeline, QQ and Qzone get the
     * title, target URL and image separately, with desc as the text. Sina and LINE get one
     * combined text instead. Facebook uses its own ShareDialog, and every other type uses a Umeng
     * ShareAction. The image check may make a blocking network request, which is why
     * showSharePanel calls this from the thread pool.
     */
    private void shareByType(final JSONObject data, final CallbackContext callbackContext) {
        final BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();

        String type, desc, imgUrl, title, link;
        try {
            type = ""; if(!data.isNull("type")) type = data.getString("type");
            desc = ""; if(!data.isNull("desc")) desc = data.getString("desc");
            imgUrl = ""; if(!data.isNull("imgUrl")) imgUrl = data.getString("imgUrl");
            title = ""; if(!data.isNull("title")) title = data.getString("title");
            link = ""; if(!data.isNull("link")) link = data.getString("link");
        } catch (JSONException e) {
            callbackContext.error(e.toString());
            return;
        }

        Boolean isFacebook = "facebook".equals(type);

        // Stored on the activity as shared state. It is set before the type is checked, so it is
        // also set for a rejected type.
        activity.shareType = type;
        String fullShareText = desc;
        String shareText = desc;
        Boolean needImageData = false;

        final ShareAction shareAction = new ShareAction(cordova.getActivity());

        if("".equals(title)) title = "示例出游";
        // Example: title "Trip", desc "Nice" and link "L" give "Trip|Nice L". With no link the
        // part after the space is left off.
        fullShareText = title + "|" + fullShareText;
        if(!"".equals(link)) fullShareText = fullShareText + " " + link;

        if ("wxsession".equals(type)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
            shareAction.withTitle(title);
            shareAction.withTargetUrl(link);
            needImageData = true;
        } else if ("wxtimeline".equals(type)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
            shareAction.withTitle(title);
            shareAction.withTargetUrl(link);
            needImageData = true;
        } else if ("qq".equals(type)) {
            shareAction.setPlatform(SHARE_MEDIA.QQ);
            shareAction.withTitle(title);
            shareAction.withTargetUrl(link);
            needImageData = true;
        } else if ("qzone".equals(type)) {
            shareAction.setPlatform(SHARE_MEDIA.QZONE);
            shareAction.withTitle(title);
            shareAction.withTargetUrl(link);
            needImageData = true;
        } else if ("sina".equals(type)) {
            shareAction.setPlatform(SHARE_MEDIA.SINA);
            shareText = fullShareText;
            needImageData = true;
        } else if ("line".equals(type)) {
            // LINE is the only listed type that asks for no image, so its imgUrl is never probed
            // or replaced.
            shareAction.setPlatform(SHARE_MEDIA.LINE);
            shareText = fullShareText;
        } else if (isFacebook) {
            needImageData = true;
        } else {
            callbackContext.error(ErrorThirdLogin.TYPE_NOT_SUPPORT.toString());
            return;
        }

        // An empty imgUrl takes the default without any network call. A given URL is probed first.
        if(needImageData) {
            if ("".equals(imgUrl)) {
                imgUrl = defaultShareImage;
            } else {
                // fall back to the default image when the given one is not reachable
                try {
                    // Redirect following is turned off for this probe alone. With redirects off,
                    // an image URL that answers 3xx counts as unreachable and is swapped for
                    // defaultShareImage.
                    HttpURLConnection con = (HttpURLConnection) new URL(imgUrl).openConnection();
                    con.setInstanceFollowRedirects(false);
                    // HEAD fetches only the headers. Only an exact 200 keeps the URL, so a 204 or
                    // 404 also falls back.
                    con.setRequestMethod("HEAD");
                    if(con.getResponseCode() != HttpURLConnection.HTTP_OK)
                        imgUrl = defaultShareImage;
                } catch (Exception e) {
                    // Any failure also falls back, for example a malformed URL or no network.
                    imgUrl = defaultShareImage;
                }
            }
        }

        // Link, title and description go into a ShareLinkContent. Results reach facebookCallback
        // through the activity's fbCallbackManager, and cancel maps to code 3 as on the other
        // paths.
        if (isFacebook) {
            FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    callbackContext.success();
                }

                @Override
                public void onCancel() {
                    callbackContext.error(ErrorThirdLogin.CANCEL.toString());
                }

                @Override
                public void onError(FacebookException error) {
                    callbackContext.error(error.toString());
                }
            };

            ShareLinkContent.Builder fbBuilder = new ShareLinkContent.Builder();
            fbBuilder.setContentTitle(title)
                    .setContentDescription(shareText)
                    .setContentUrl(Uri.parse(link));

            // Always true on this path, because the facebook branch sets it.
            if(needImageData)
                fbBuilder.setImageUrl(Uri.parse(imgUrl));

            final ShareLinkContent fbContent = fbBuilder.build();

            // The dialog and its callback are set up on the current thread, and show is posted to
            // the UI thread.
            final ShareDialog fbShareDialog = new ShareDialog(activity);
            fbShareDialog.registerCallback(activity.fbCallbackManager, facebookCallback);

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    fbShareDialog.show(fbContent);
                }
            });
        } else {
            if(needImageData)
                shareAction.withMedia(new UMImage(activity, imgUrl));

            // The text is desc for the title-and-URL platforms and the combined line for Sina and
            // LINE. Result, error and cancel map to the same JS replies as on the Facebook path.
            shareAction.withText(shareText)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            callbackContext.success();
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            callbackContext.error(throwable.toString());
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            callbackContext.error(ErrorThirdLogin.CANCEL.toString());
                        }
                    });

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    shareAction.share();
                }
            });
        }
    }

    /**
     * Succeeds when the package is installed, tested by asking PackageManager for its
     * ApplicationInfo; a NameNotFoundException becomes the error text. A known provider key
     * overrides any explicit package, and an unknown one leaves data.package in use. For example,
     * {provider:"qq"} checks the QQ package, while {provider:"x", package:"p"} checks p.
     */
    private void canOpen(final JSONObject data, final CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();

        try {
            String provider = null;
            if(!data.isNull("provider")) provider = data.getString("provider");

            String package_ = null;
            if(!data.isNull("package")) package_ = data.getString("package");

            // instanceof String serves here only as a non-null test.
            if(provider instanceof String) {
                Object pkg = urlPackages.get(provider);
                if(pkg != null) package_ = pkg.toString();
            }

            if(package_ instanceof String) {
                try {
                    PackageManager pm = activity.getPackageManager();
                    // The returned info is discarded; only whether the lookup throws matters.
                    pm.getApplicationInfo(package_, 0);

                    callbackContext.success();
                } catch (PackageManager.NameNotFoundException e) {
                    callbackContext.error(e.toString());
                }
            } else {
                callbackContext.error("no package name was set.");
            }
        } catch (Exception e) {
            callbackContext.error(e.toString());
        }
    }

    // data:{title}
    private void setPageTitle(final JSONObject data, final CallbackContext callbackContext) {
        // Only a PopWebViewActivity host has a title bar to set. Other hosts get "not in pop
        // webview", and a missing or null title is reported as an error.
        Activity activity = cordova.getActivity();

        try {
            if(!(activity instanceof PopWebViewActivity)) {
                callbackContext.error("not in pop webview");
            } else {
                if(data.isNull("title"))
                    callbackContext.error("title is null");
                else {
                    String title = data.getString("title");

                    // may be repeat judgement with last if
                    if(activity instanceof PopWebViewActivity) {
                        PopWebViewActivity popWebViewActivity = (PopWebViewActivity) activity;
                        popWebViewActivity.setPageTitle(title);
                        callbackContext.success();
                    }
                    else
                        callbackContext.error("not in pop webview");
                }
            }
        } catch (JSONException e) {
            callbackContext.error(e.toString());
        }
    }

    /**
     * Starts a WeChat payment. It first checks that the app is installed and supports the pay API,
     * each with its own error text. Then all seven order fields must be present and non-null; they
     * are copied as strings into a PayReq, and the request is sent. The JS reply waits for
     * BPSharedInApp's pay callback: errCode 0 means success, and any other code is sent as its
     * decimal text.
     */
    private void wxpay(final JSONObject data, final CallbackContext callbackContext) {
        final BPCordovaActivity activity1 = (BPCordovaActivity) cordova.getActivity();

        if (!getIwxapi().isWXAppInstalled()) {
            callbackContext.error("没有安装微信");
        } else if (!getIwxapi().isWXAppSupportAPI()) {
            callbackContext.error("当前微信版本不支持支付功能");
        } else {
            // Checked in list order before any request is built, so the first missing name is
            // reported, for example "miss argument appid".
            List<String> necessaryArgs = Arrays.asList("appid", "partnerid", "prepayid", "noncestr", "timestamp", "package", "sign");
            Iterator<String> it = necessaryArgs.iterator();
            while (it.hasNext()) {
                String argName = it.next();
                if(data.isNull(argName)) {
                    callbackContext.error("miss argument " + argName);
                    return;
                }
            }

            try {
                PayReq request = new PayReq();
                request.appId = data.getString("appid");
                request.partnerId = data.getString("partnerid");
                request.prepayId = data.getString("prepayid");
                request.packageValue = data.getString("package");
                request.nonceStr = data.getString("noncestr");
                request.timeStamp = data.getString("timestamp");
                request.sign = data.getString("sign");

                // Registered before sendReq, so the callback is already in place when the payment
                // response comes back.
                BPSharedInApp.setWxPayCallback(new BPSharedInApp.IOnWXPayCallback() {
                    public void onWXPayCallback(BaseResp baseResp) {
                        if (baseResp.errCode == 0)
                            callbackContext.success();
                        else
                            callbackContext.error(String.valueOf(baseResp.errCode));
                    }
                });

                getIwxapi().sendReq(request);

            } catch (JSONException e) {
                callbackContext.error(e.toString());
            }
        }
    }

    /**
     * Gives this call's CallbackContext to the activity as its JS channel. No result is sent here,
     * which leaves the context for the activity to answer through.
     */
    private void _android_setCallback(JSONObject data, CallbackContext callbackContext) {
        final BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();
        activity.setJsChannelCallbackContext(callbackContext);
    }

    /**
     * Replies 1 for background and 0 for foreground, starting from background. On Lollipop and
     * later, the app counts as foreground if any foreground-importance process lists this app's
     * package. Before Lollipop, the package of the most recent task's top activity is compared.
     */
    private void _android_isAppInBackgroundMode(JSONObject data, CallbackContext callbackContext) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) this.cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(this.cordova.getActivity().getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(this.cordova.getActivity().getPackageName())) {
                isInBackground = false;
            }
        }

        callbackContext.success(isInBackground ? 1 : 0);
    }

    /**
     * Used only for its constructor's side effect of adding one dialog button to builder. Slot i
     * picks the kind: 0 is positive; 1 is negative when there are two buttons and neutral
     * otherwise; 2 is negative; higher slots add nothing. If getString("text") throws, the button
     * is skipped silently.
     */
    private class AddButton {
        public AddButton(final int i, final int total, AlertDialog.Builder builder, JSONObject button) {
            String text;
            try {
                text = button.getString("text");

                final JSONObject btn = button;
                DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if(!btn.isNull("callback")) {
                                String callbackId = btn.getString("callback");
                                final BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();
                                // On click, the global function named by callback is called on
                                // window. quote() turns the name into a JSON string literal, so
                                // "ok" gives window["ok"]().
                                activity.evalJs("window[" + JSONObject.quote(callbackId) + "]()");
                            }
                        } catch (JSONException e) {
                        } catch (Exception e) {
                        }
                    }
                };

                switch (i) {
                    case 0:
                        builder.setPositiveButton(text, callback);
                        break;
                    case 1:
                        if(total == 2) {
                            builder.setNegativeButton(text, callback);
                        } else {
                            builder.setNeutralButton(text, callback);
                        }
                        break;
                    case 2:
                        builder.setNegativeButton(text, callback);
                        break;
                }
            } catch (JSONException e) {}
        }
    }

    /**
     * Builds a native dialog from data. title is required; without it the call returns with no
     * reply. message is optional, and buttons is an array of {text, callback}. No result is sent
     * to callbackContext; button clicks reach JS through window functions instead.
     */
    private void alert(final JSONObject data, final CallbackContext callbackContext) {
        try {
            if(data.isNull("title")) return;

            String title = data.getString("title");

            AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
            builder.setTitle(title);
            if(!data.isNull("message")) {
                String message = data.getString("message");
                builder.setMessage(message);
            }

            JSONArray buttons = new JSONArray();
            if(!data.isNull("buttons"))
                buttons = data.getJSONArray("buttons");

            // Counts the buttons that have text. Entries without text are skipped later and take
            // no slot.
            int correctButtonsLen = 0;
            for (int j = 0; j < buttons.length(); j++) {
                JSONObject button = buttons.getJSONObject(j);
                if(!button.isNull("text")) correctButtonsLen++;
            }

            // With no usable button, a single default button with no callback is supplied, and
            // correctButtonsLen stays 0.
            if(correctButtonsLen == 0) {
                buttons = new JSONArray("[{\"text\":\"确定\"}]");
            }

            int noTextCount = 0;
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject button = buttons.getJSONObject(i);
                if(!button.isNull("text")) {
                    // i - noTextCount is the button's position among the text buttons. With [{},
                    // {text:A}, {text:B}], A goes to slot 0 (positive) and B to slot 1, which is
                    // negative because there are two buttons.
                    new AddButton(i - noTextCount, correctButtonsLen, builder, button);
                } else {
                    noTextCount++;
                }
            }

            // execute runs on Cordova's bridge thread; the dialog is made and shown on the UI thread.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } catch (JSONException e) {}
    }

    /**
     * Shows a list of share targets. labels and types are parallel arrays, so which indexes both.
     * Picking an item writes its type into data and runs shareByType with the same
     * callbackContext. Cancelling the dialog replies with CANCEL.
     */
    private void showSharePanel(final JSONObject data, final CallbackContext callbackContext) {
        final String[] types = {"wxsession", "wxtimeline", "qq", "qzone", "sina", "line", "facebook"};
        String[] labels = {"微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博", "LINE", "Facebook"};

        AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // shareByType checks the image over the network, so it runs off the UI thread.
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        try {
                            // data.put returns data itself, so the caller's object now carries the
                            // chosen type.
                            shareByType(data.put("type", types[which]), callbackContext);
                        } catch (JSONException e) {
                            callbackContext.error(e.toString());
                        }
                    }
                });
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callbackContext.error(ErrorThirdLogin.CANCEL.toString());
            }
        });

        // The panel is created and shown on the UI thread, as Android dialogs require.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog panel = builder.create();
                panel.show();
            }
        });
    }

    /**
     * getLocalClassName drops the application's package prefix, so this matches only when the
     * activity class sits directly in that package under this exact name.
     */
    private boolean _isInPopWebview() {
        return cordova.getActivity().getLocalClassName().equals("PopWebViewActivity");
    }

    /**
     * Replies 1 inside a pop web view and 0 elsewhere.
     */
    private void isInPopWebview(final JSONObject data, final CallbackContext callbackContext){
        callbackContext.success(_isInPopWebview() ? 1 : 0);
    }

    /**
     * Starts PopWebViewActivity with url and isBack (false when absent) in its extras. It goes
     * through Cordova, so this plugin's onActivityResult receives the close result; the request
     * code 1 is not read there. Success is sent as soon as the activity is started, not when it
     * closes. A missing url makes getString throw, and the JSONException propagates out of
     * execute.
     */
    private void openUrlWithNewWebview(final JSONObject data, final CallbackContext callbackContext) throws JSONException{
        String url = data.getString("url");
        Boolean isBack = data.isNull("isBack") ? false : data.getBoolean("isBack");

        if(url != null) {
            Intent intent = new Intent(cordova.getActivity(), PopWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("isBack", isBack);
            intent.putExtras(bundle);
            cordova.startActivityForResult(this, intent, 1);

            callbackContext.success();
        }
        else
            callbackContext.error("url is null");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        try{
            JSONObject args = new JSONObject();
            // result codes set by the pop webview when it closes
            switch (resultCode){
                // Android returns RESULT_CANCELED when the activity ends without setting a result,
                // for example after a back press.
                case Activity.RESULT_CANCELED:
                    args.put("type", "button back click");
                    break;
                case 35:
                    args.put("type", "button close click");
                    break;
                // 31 is the code that openAppState passes to closeActivity.
                case 31:
                    args.put("type", "command:openAppState");
                    break;
                case 33:
                    args.put("type", "command:webWindowBackClose");
                    break;
            }
            BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();
            activity.sendEventToJSWithArgs("popWebviewCloseStart", args);
            activity.sendEventToJSWithArgs("popWebviewCloseEnd", args);
        }
        catch (JSONException e){
        }

        if (resultCode == 31) {
            Bundle bundle = intent.getExtras();
            // The url value is passed on unchanged as the route hash.
            String ionicAppRouteHash = bundle.getString("url");

            JSONObject message = new JSONObject();
            try {
                message.put("hash", ionicAppRouteHash);
            }
            catch(JSONException e) {}

            final BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();
            activity.sendEventToJSWithArgs("openAppState", message);
        }
    }

    /**
     * Works only inside a pop web view. It closes the view with code 31 and a bundle of url and
     * isBack, and onActivityResult turns code 31 into an openAppState event. A missing url throws,
     * and the exception text is sent as the error.
     */
    private void openAppState(final JSONObject data, final CallbackContext callbackContext){
        if(_isInPopWebview()){
            try {
                String url = data.getString("url");
                Boolean isBack = data.isNull("isBack") ? false : data.getBoolean("isBack");
                PopWebViewActivity popWindow = (PopWebViewActivity)cordova.getActivity();

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putBoolean("isBack", isBack);

                popWindow.closeActivity(31, bundle);
                callbackContext.success();
            }
            catch (JSONException e){
                callbackContext.error(e.toString());
            }
        } else {
            callbackContext.error("not in popview");
        }
    }

    private void webWindowBack(final JSONObject data, final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // backHistory runs on the UI thread. It returns false when the web view has no
                // earlier page, and that becomes the error.
                if (webView.backHistory())
                    callbackContext.success();
                else
                    callbackContext.error("no page to go back to");
            }
        });
    }

    /**
     * Inside a pop web view, finishes the activity, sends the same two close events that
     * onActivityResult sends for code 33, and replies success. finish only schedules the close, so
     * the events still go out through the pop web view's own activity.
     */
    private void webWindowBackClose(final JSONObject data, final CallbackContext callbackContext){
        if(_isInPopWebview()){
            cordova.getActivity().finish() ;

            JSONObject args = new JSONObject();
            try{
                args.put("type", "command:webWindowBackClose");
            }
            catch (JSONException e){
            }
            BPCordovaActivity activity = (BPCordovaActivity) cordova.getActivity();
            activity.sendEventToJSWithArgs("popWebviewCloseStart", args);
            activity.sendEventToJSWithArgs("popWebviewCloseEnd", args);
            callbackContext.success();
        }
    }
}
