/*
 * Robolectric tests that drive BPCDVPlugin through TestPage: each action runs against a
 * MainActivity and its CallbackContext result is read back as "ok:" or "error:" text, while a
 * channel opened with _android_setCallback collects the events and eval messages the plugin pushes
 * to the page. Dialogs, started intents, installed packages, running processes and web view
 * history are set up or inspected through Robolectric shadows.
 */
package cn.fenvito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import cn.fenvito.user.MainActivity;
import cn.fenvito.user.WBShareActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.TestPage;
import org.apache.cordova.TestPage.Result;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BPCDVPluginTest {
    /**
     * Built fresh for each test, since JUnit creates a new instance per test method; setup() takes
     * the activity through create, start and resume.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private String exec(String action, String data) throws Exception {
        // Returns only the last result sent, as formatted by TestPage.Result.last, or null when
        // the action sent none.
        return TestPage.exec(activity, "BPCDVPlugin", action, data).last();
    }

    private static String hashes(List<JSONObject> events) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Joins each event's name and args.hash; one deep-link event gives "openAppState" +
        // "#/order/12".
        for (JSONObject event : events) sb.append(event.getString("name")).append(event.getJSONObject("args").getString("hash"));
        return sb.toString();
    }

    @Test
    public void deepLinkIsPooledUntilReadyThenSentAtOnce() throws Exception {
        ActivityController<MainActivity> link = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("fenvito://app/order/12"))).setup();
        Result channel = TestPage.channel(link.get());
        // Opening the channel alone sends nothing: the deep link waits for the page to report
        // ready.
        assertTrue(channel.sent.isEmpty());

        TestPage.exec(link.get(), "BPCDVPlugin", "_tell_native_ready", "{}");
        // The link's path arrives as the hash "#/order/12" once the ready call is made.
        assertEquals("openAppState#/order/12", hashes(channel.events()));
        // keepCallback leaves the channel open for later events.
        assertTrue(channel.sent.get(0).getKeepCallback());

        // After a restart and a second ready call, events() still holds a single event, so the
        // pooled link is not sent again.
        link.pause().stop().restart();
        TestPage.exec(link.get(), "BPCDVPlugin", "_tell_native_ready", "{}");
        assertEquals("openAppState#/order/12", hashes(channel.events()));
    }

    @Test
    public void otherUrisSendNothing() throws Exception {
        MainActivity other = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/app/x"))).setup().get();
        Result channel = TestPage.channel(other);
        TestPage.exec(other, "BPCDVPlugin", "_tell_native_ready", "{}");
        // An https URI in the VIEW intent yields no event even after the page is ready.
        assertTrue(channel.sent.isEmpty());
    }

    @Test
    public void channelCarriesEventsAndEvals() throws Exception {
        Result channel = TestPage.channel(activity);
        activity.sendEventToJSWithArgs("first", new JSONObject());
        activity.evalJs("go()");
        // Both kinds share the channel in send order: the event first, then the eval.
        assertEquals(2, channel.sent.size());
        assertEquals("first", channel.events().get(0).getString("name"));
        // Evals arrive as {type:"eval", data:{js}} and, like events, keep the channel open.
        JSONObject eval = new JSONObject(channel.sent.get(1).getMessage());
        assertEquals("eval", eval.getString("type"));
        assertEquals("go()", eval.getJSONObject("data").getString("js"));
        assertTrue(channel.sent.get(1).getKeepCallback());
    }

    @Test
    public void backgroundModeFollowsTheProcessImportance() throws Exception {
        // Without any running-process entry the answer is 0; listing the app's package as
        // IMPORTANCE_CACHED turns it into 1.
        assertEquals("ok:0", exec("_android_isAppInBackgroundMode", "{}"));
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pkgList = new String[] {activity.getPackageName()};
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        assertEquals("ok:1", exec("_android_isAppInBackgroundMode", "{}"));
    }

    @Test
    public void alertFillsTheSlotsOfButtonsWithText() throws Exception {
        Result channel = TestPage.channel(activity);
        // The bridge-thread path shows the dialog still appears once the UI queue has run.
        TestPage.execFromBridge(activity, "BPCDVPlugin", "alert", "{title:'T', message:'M', buttons:[{text:'A', callback:'cbA'}, {}, {text:'B', callback:'cbB'}]}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // B, third in the list, lands on the negative slot although the middle entry has no text.
        assertEquals("A", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("B", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs anything the click posted before the channel is read.
        shadowOf(activity.getMainLooper()).idle();
        // The callback name is wrapped as window["cbB"]() and sent as an eval on the channel.
        assertEquals("window[\"cbB\"]()", new JSONObject(channel.sent.get(0).getMessage()).getJSONObject("data").getString("js"));

        exec("alert", "{title:'T', buttons:[{text:'1'}, {text:'2'}, {text:'3'}]}");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With three texted buttons the second takes the neutral slot and the third the negative.
        assertEquals("2", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        assertEquals("3", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

        exec("alert", "{title:'T'}");
        // With no buttons given, one positive button labelled 确定 is shown.
        assertEquals("确定", ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void alertWithoutTitleShowsNothing() throws Exception {
        exec("alert", "{message:'M'}");
        // A missing title means no dialog is created at all.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void canOpenChecksTheProvidersPackageFirst() throws Exception {
        // Without WeChat installed, the weixin provider fails with a NameNotFoundException text.
        assertTrue(exec("canOpen", "{provider:'weixin'}").contains("NameNotFoundException"));
        TestPage.install(activity, "com.tencent.mm");
        // Once com.tencent.mm is installed the provider's package decides, so the bogus package
        // field does not cause a failure.
        assertEquals("ok:OK", exec("canOpen", "{provider:'weixin', package:'not.installed'}"));
        // An unknown provider falls back to the package field, which is not installed.
        assertTrue(exec("canOpen", "{provider:'unknown', package:'not.installed'}").contains("NameNotFoundException"));
        assertEquals("ok:OK", exec("canOpen", "{package:'com.tencent.mm'}"));
        assertEquals("error:no package name was set.", exec("canOpen", "{}"));
    }

    @Test
    public void shareChecksTheImageAndHandsTheShareOn() throws Exception {
        // Port 0 lets the system pick a free port; the server answers 200 only for /logo.jpg and
        // 404 for anything else, with -1 meaning no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/logo.jpg") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // A reachable image is passed on as imageUrl in the intent started for WeChat.
            assertEquals("ok:OK", exec("shareByType", "{type:'wxsession', title:'T', desc:'D', link:'https://l', imgUrl:'" + base + "/logo.jpg'}"));
            Intent shared = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.tencent.mm", shared.getPackage());
            assertEquals(base + "/logo.jpg", shared.getStringExtra("imageUrl"));
            // The image check must leave the global HttpURLConnection redirect setting at true.
            assertTrue(HttpURLConnection.getFollowRedirects());
            assertEquals("D", shared.getStringExtra(Intent.EXTRA_TEXT));

            exec("shareByType", "{type:'sina', desc:'D', link:'https://l', imgUrl:'" + base + "/gone.jpg'}");
            shared = shadowOf(activity).getNextStartedActivity();
            // A 404 image is replaced by BPCDVPlugin.defaultShareImage, and without a title the
            // sina text is "示例出游|" followed by desc and link.
            assertEquals(BPCDVPlugin.defaultShareImage, shared.getStringExtra("imageUrl"));
            assertEquals("示例出游|D https://l", shared.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0);
        }

        assertEquals("ok:OK", exec("shareByType", "{type:'facebook', link:'https://l'}"));
        assertEquals("com.facebook.katana", shadowOf(activity).getNextStartedActivity().getPackage());
        // An unsupported type such as mail answers error code 1.
        assertEquals("error:1", exec("shareByType", "{type:'mail'}"));
    }

    @Test
    public void sharePanelSharesThePickedTargetOrAnswersCancel() throws Exception {
        Result result = TestPage.execFromBridge(activity, "BPCDVPlugin", "showSharePanel", "{title:'T', desc:'D', link:'https://l'}");
        // Item 1 of the panel is the WeChat target; await() polls up to 200 rounds of 25 ms, about
        // five seconds, for the result.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("ok:OK", result.await());
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getPackage());

        result = TestPage.exec(activity, "BPCDVPlugin", "showSharePanel", "{}");
        ShadowAlertDialog.getLatestDialog().cancel();
        // Cancelling the panel answers error code 3.
        assertEquals("error:3", result.await());
    }

    @Test
    public void thirdLoginAnswersAuthAndInfo() throws Exception {
        // QQ not installed gives code 2, an unsupported platform code 1.
        assertEquals("error:2", exec("thirdLogin", "{type:'qq'}"));
        assertEquals("error:1", exec("thirdLogin", "{type:'google'}"));
        TestPage.install(activity, "com.tencent.mobileqq");
        // With QQ installed the first message carries both the auth and the info objects.
        JSONObject login = new JSONObject(TestPage.exec(activity, "BPCDVPlugin", "thirdLogin", "{type:'qq'}").sent.get(0).getMessage());
        assertEquals("QQ", login.getJSONObject("auth").getString("platform"));
        assertEquals("QQ", login.getJSONObject("info").getString("platform"));
    }

    @Test
    public void analyticsChecksItsSchema() throws Exception {
        // Success answers with the signature of the analytics method that was called, showing
        // which method and parameter types the arguments selected.
        assertEquals("ok:MobclickAgent.onEvent(Context,String,Map)",
                exec("umengAnalytics", "{method:'event', args:{eventId:'buy', attributes:{n:1}}}"));
        assertEquals("ok:MobclickAgent.onProfileSignIn(String)", exec("umengAnalytics", "{method:'signIn', args:{uid:'u'}}"));
        assertEquals("error:argument 'eventId' is missing", exec("umengAnalytics", "{method:'event', args:{}}"));
        // Arguments are checked against a schema: a missing name and a wrongly typed value give
        // different errors.
        assertEquals("error:argument 'enable' type not match", exec("umengAnalytics", "{method:'encrypt', args:{enable:'yes'}}"));
        assertEquals("error:argument 'attributes' type not match", exec("umengAnalytics", "{method:'event', args:{eventId:'e', attributes:1}}"));
        assertEquals("error:method not support", exec("umengAnalytics", "{method:'track'}"));
    }

    @Test
    public void smallActions() throws Exception {
        assertEquals("ok:OK", exec("clearCachedPopview", "{}"));
        Result empty = TestPage.exec(activity, "BPCDVPlugin", "empty", "{}");
        // Handled but silent: execute returns true and sends no result.
        assertTrue(empty.handled && empty.sent.isEmpty());
        // An unknown action makes execute return false.
        assertFalse(TestPage.exec(activity, "BPCDVPlugin", "noSuchAction", "{}").handled);
        assertEquals("ok:0", exec("isInPopWebview", "{}"));
        // Pop-only actions refuse to run in the main activity.
        assertEquals("error:not in pop webview", exec("setPageTitle", "{title:'T'}"));
        assertEquals("error:not in popview", exec("openAppState", "{url:'/x'}"));
    }

    @Test
    public void webWindowBackGoesBackOnePage() throws Exception {
        assertEquals("error:no page to go back to", exec("webWindowBack", "{}"));
        WebView webView = (WebView) TestPage.appView(activity).getView();
        // Two history entries make one step back possible.
        shadowOf(webView).pushEntryToHistory("file:///android_asset/www/index.html");
        shadowOf(webView).pushEntryToHistory("file:///android_asset/www/next.html");
        assertEquals("ok:OK", exec("webWindowBack", "{}"));
    }

    @Test
    public void linksAreDecidedOnceThePluginIsLoaded() throws Exception {
        // Calling an action first makes Cordova's plugin manager instantiate BPCDVPlugin before
        // the link checks.
        exec("isInPopWebview", "{}");
        WebView webView = (WebView) TestPage.appView(activity).getView();
        // false lets the web view load the local asset page itself; true means the external https
        // link is taken over instead of loaded.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/www/b.html"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/"));

        Choosing choosing = Robolectric.buildActivity(Choosing.class).setup().get();
        TestPage.exec(choosing, "BPCDVPlugin", "isInPopWebview", "{}");
        webView = (WebView) TestPage.appView(choosing).getView();
        // The subclass's TRUE keeps an https page in the web view and its FALSE takes over a local
        // page, reversing the results above.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://allowed.example/"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/www/refused.html"));
    }

    /** An activity with an opinion: allows one site, refuses one page. */
    public static class Choosing extends MainActivity {
        @Override
        public Boolean shouldAllowNavigation(String url) {
            return url.startsWith("https://allowed.example/") ? Boolean.TRUE : url.endsWith("refused.html") ? Boolean.FALSE : null;
        }
    }

    @Test
    public void lifecycleReachesTheSdksAndResultsFollowShareType() {
        // setup() already ran onResume, which logs under MobclickAgent; JPush and the Facebook SDK
        // each log exactly once.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.startsWith("onResume")));
        assertEquals(1, ShadowLog.getLogsForTag("JPushInterface").size());
        assertEquals(1, ShadowLog.getLogsForTag("FacebookSdk").size());

        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);
        activity.shareType = "facebook";
        // The activity result is routed by shareType, and shareType is cleared afterwards, so one
        // result reaches one SDK.
        shadowOf(activity).receiveResult(request, 0, null);
        assertEquals(1, ShadowLog.getLogsForTag("CallbackManager").size());
        assertNull(activity.shareType);

        activity.startActivityForResult(request, 7);
        activity.shareType = "qq";
        shadowOf(activity).receiveResult(request, 0, null);
        // qq results go to UMShareAPI instead of the Facebook callback manager.
        assertEquals(1, ShadowLog.getLogsForTag("UMShareAPI").size());
        assertNull(activity.shareType);
    }

    @Test
    public void weiboCallbackActivityIsRegistered() throws Exception {
        // The manifest must declare WBShareActivity, and the activity must be able to start.
        assertEquals(WBShareActivity.class.getName(),
                activity.getPackageManager().getActivityInfo(new ComponentName(activity, WBShareActivity.class), 0).name);
        Robolectric.buildActivity(WBShareActivity.class).setup();
    }
}
