/*
 * Runs AlipayPlugin's payment action against a MainActivity and checks the text reported for a
 * cancelled and a successful PayTask answer, and that other actions are refused.
 */
package com.zaltetor.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.fenvito.user.MainActivity;
import com.alipay.sdk.app.PayTask;

import org.apache.cordova.TestPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayPluginTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void paymentReportsAlipaysAnswer() throws Exception {
        // The default answer 6001 with its memo comes back as an error carrying the reason.
        assertEquals("error:支付失败。原因是：用户中途取消",
                TestPage.exec(activity, "AlipayPlugin", "payment", "\"partner=1&sign=x\"").await());

        PayTask.setAnswer("9000", "处理成功");
        try {
            assertEquals("ok:支付成功", TestPage.exec(activity, "AlipayPlugin", "payment", "\"partner=1\"").await());
        } finally {
            // Reset in finally so the static answer does not carry into other tests.
            PayTask.setAnswer("6001", "用户中途取消");
        }
    }

    @Test
    public void otherActionIsInvalid() throws Exception {
        TestPage.Result result = TestPage.exec(activity, "AlipayPlugin", "refund", "\"x\"");
        assertEquals("error:Invalid Action", result.last());
        // execute returns false for the unknown action while still sending the error.
        assertFalse(result.handled);
    }
}
