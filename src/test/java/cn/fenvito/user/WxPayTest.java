/*
 * Tests the WeChat pay round trip: wxpay sends a request whose intent is replayed into
 * WXPayEntryActivity, which passes WeChat's answer back to the waiting CallbackContext; also
 * checks refusals and the one-shot page handler.
 */
package cn.fenvito.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.fenvito.user.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.apache.cordova.TestPage;
import org.apache.cordova.TestPage.Result;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WxPayTest {
    /**
     * The %s slot takes an optional extra field, so the same order is built with or without sign.
     */
    private static final String ORDER = "{appid:'wx1', partnerid:'p', prepayid:'pp', noncestr:'n', timestamp:'1', package:'Sign=WXPay'%s}";

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private String payThroughWeChat() throws Exception {
        Result result = TestPage.exec(activity, "BPCDVPlugin", "wxpay", String.format(ORDER, ", sign:'s'"));
        // The request to WeChat shows up as the application's next started activity, and that
        // intent is handed to the entry activity as the reply.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // create() alone is enough, since onCreate handles the intent and finishes.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
        return result.last();
    }

    @Test
    public void wxpayGetsWeChatsAnswerThroughTheEntryActivity() throws Exception {
        TestPage.install(activity, "com.tencent.mm");
        // The pay answer defaults to -2, which is reported as the error text.
        assertEquals("error:-2", payThroughWeChat());

        WXAPIFactory.setPayAnswer(0);
        try {
            assertEquals("ok:OK", payThroughWeChat());
        } finally {
            // Restored in finally because the answer is static and would leak into later tests.
            WXAPIFactory.setPayAnswer(-2);
        }
    }

    @Test
    public void wxpayRefusesWithoutWeChatOrAField() throws Exception {
        assertEquals("error:没有安装微信", TestPage.exec(activity, "BPCDVPlugin", "wxpay", String.format(ORDER, "")).last());
        TestPage.install(activity, "com.tencent.mm");
        // The install check comes before the field checks, and a missing sign is named in the
        // error.
        assertEquals("error:miss argument sign", TestPage.exec(activity, "BPCDVPlugin", "wxpay", String.format(ORDER, "")).last());
    }

    @Test
    public void pageAnswerRunsItsHandlerOnce() throws Exception {
        Result channel = TestPage.channel(activity);
        // An array, so the anonymous callback can count calls through a final reference.
        final int[] calls = {0};
        activity.invokeJsWithArgsHandler("askPage", new HashMap(), new BPCordovaActivity.CallbackInterface() {
            public void callback(HashMap error, Object result) {
                calls[0]++;
                assertEquals("yes", result);
            }
        });
        JSONObject event = channel.events().get(0);
        assertEquals("@register:askPage", event.getString("name"));
        String answer = new JSONObject().put("handlerId", event.getJSONObject("args").getString("handler"))
                .put("result", "yes").toString();

        assertEquals("ok:OK", TestPage.exec(activity, "BPCDVPlugin", "_invokeJsCallback", answer).last());
        // The handler is dropped after its first answer, so the same id is refused the second
        // time.
        assertEquals("error:no such handlerId", TestPage.exec(activity, "BPCDVPlugin", "_invokeJsCallback", answer).last());
        assertEquals(1, calls[0]);
    }
}
