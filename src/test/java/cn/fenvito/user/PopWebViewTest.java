/*
 * Robolectric tests of the pop web view: the constructor opens a channel on a MainActivity, asks
 * BPCDVPlugin to open pop.html in a new web view, keeps the intent it starts for a result and
 * builds PopWebViewActivity from it. Tests then drive the pop's actions and close paths, and
 * closeReachesOpener replays the pop's finish result into the opener to read the events it sends.
 */
package cn.fenvito.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import org.apache.cordova.TestPage;
import org.apache.cordova.TestPage.Result;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PopWebViewTest {
    private static final String POP_URL = "file:///android_asset/www/pop.html";

    private final MainActivity opener = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Opened before the pop exists, so every event the opener sends after the pop closes is
     * recorded.
     */
    private final Result openerChannel;
    private final Intent request;
    private final PopWebViewActivity pop;

    public PopWebViewTest() throws Exception {
        openerChannel = TestPage.channel(opener);
        assertEquals("ok:OK", TestPage.exec(opener, "BPCDVPlugin", "openUrlWithNewWebview", "{url:'" + POP_URL + "', isBack:true}").last());
        // The intent started for a result is kept so the pop is built from it and its result can
        // be matched to this request.
        request = shadowOf(opener).getNextStartedActivityForResult().intent;
        pop = Robolectric.buildActivity(PopWebViewActivity.class, request).setup().get();
    }

    private String exec(String action, String data) throws Exception {
        return TestPage.exec(pop, "BPCDVPlugin", action, data).last();
    }

    /** Hands the pop's result to the opener, as Android does when the pop finishes. */
    private List<JSONObject> closeReachesOpener() throws Exception {
        assertTrue(pop.isFinishing());
        ShadowActivity shadowPop = shadowOf(pop);
        shadowOf(opener).receiveResult(request, shadowPop.getResultCode(), shadowPop.getResultIntent());
        return openerChannel.events();
    }

    @Test
    public void popOpensOnTheUrlWithTitleBarAndLoadingOverlay() {
        WebView webView = (WebView) TestPage.appView(pop).getView();
        // The pop loads exactly the url passed to openUrlWithNewWebview.
        assertEquals(POP_URL, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(pop.findViewById(R.id.btnCloseLayout));
        assertNotNull(pop.findViewById(R.id.loadingToast));
        assertEquals(R.anim.trans_left_in, shadowOf(pop).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void titleIsShown() throws Exception {
        assertEquals("ok:OK", exec("setPageTitle", "{title:'订单'}"));
        assertEquals("订单", ((TextView) pop.findViewById(R.id.pageTitle)).getText().toString());
        // A missing title is an error; inside the pop isInPopWebview answers 1.
        assertEquals("error:title is null", exec("setPageTitle", "{}"));
        assertEquals("ok:1", exec("isInPopWebview", "{}"));
    }

    @Test
    public void closeButtonClosesAtOnceBeforeThePageIsReady() throws Exception {
        // Before the page reports ready, the close button finishes the pop without asking it.
        pop.findViewById(R.id.btnCloseLayout).performClick();
        List<JSONObject> events = closeReachesOpener();
        // The opener receives a start event and then an end event that names the button as the
        // reason.
        assertEquals("popWebviewCloseStart", events.get(0).getString("name"));
        assertEquals("popWebviewCloseEnd", events.get(1).getString("name"));
        assertEquals("button close click", events.get(1).getJSONObject("args").getString("type"));
    }

    @Test
    public void closeButtonAsksTheReadyPage() throws Exception {
        Result channel = TestPage.channel(pop);
        // After ready a click no longer closes directly; it sends @register:handlePopClose with a
        // handler id the page must answer.
        exec("_tell_native_ready", "{}");
        // Order matters: "1" keeps the pop open so a second click can be tried, then "0" lets it
        // finish.
        for (String answer : new String[] {"1", "0"}) {
            pop.findViewById(R.id.btnCloseLayout).performClick();
            JSONObject ask = channel.events().get(channel.events().size() - 1);
            assertEquals("@register:handlePopClose", ask.getString("name"));
            // Answering through _invokeJsCallback with that handler id decides the close.
            exec("_invokeJsCallback", "{handlerId:'" + ask.getJSONObject("args").getString("handler") + "', result:'" + answer + "'}");
            assertEquals("0".equals(answer), pop.isFinishing());
        }
    }

    @Test
    public void openAppStateClosesThePopAndRoutesTheOpener() throws Exception {
        assertEquals("ok:OK", exec("openAppState", "{url:'/orders/3'}"));
        // The pop finishes with result code 31, which the opener turns into a command:openAppState
        // close followed by routing to the url.
        assertEquals(31, shadowOf(pop).getResultCode());
        List<JSONObject> events = closeReachesOpener();
        assertEquals("command:openAppState", events.get(0).getJSONObject("args").getString("type"));
        // Index 2 is the openAppState event carrying the url as its hash.
        assertEquals("openAppState", events.get(2).getString("name"));
        assertEquals("/orders/3", events.get(2).getJSONObject("args").getString("hash"));
    }

    @Test
    public void webWindowBackCloseFinishesThePop() throws Exception {
        Result channel = TestPage.channel(pop);
        assertEquals("ok:OK", exec("webWindowBackClose", "{}"));
        assertTrue(pop.isFinishing());
        // Event 1 on the pop's own channel names the command that closed it.
        assertEquals("command:webWindowBackClose", channel.events().get(1).getJSONObject("args").getString("type"));
    }

    @Test
    public void pageLoadedRemovesTheOverlayOnce() throws Exception {
        assertEquals("ok:OK", exec("setDomContentLoaded", "{}"));
        // setDomContentLoaded removes the overlay from the view tree.
        assertNull(pop.findViewById(R.id.loadingToast));

        PopWebViewActivity other = Robolectric.buildActivity(PopWebViewActivity.class, request).setup().get();
        WebView webView = (WebView) TestPage.appView(other).getView();
        // In a second pop the overlay also goes once the web view client sees the page start and
        // finish.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, POP_URL, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, POP_URL);
        assertNull(other.findViewById(R.id.loadingToast));
    }
}
