/*
 * Checks that launching MainActivity under Robolectric runs inside BPApplication, loads index.html
 * from the app's assets and registers BPCDVPlugin and AlipayPlugin under their service names.
 */
package cn.fenvito.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.TestPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.fenvito.plugin.BPCDVPlugin;
import com.zaltetor.alipay.AlipayPlugin;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherLoadsTheLaunchPageWithBothPlugins() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof BPApplication);
        WebView webView = (WebView) TestPage.appView(activity).getView();
        String url = shadowOf(webView).getLastLoadedUrl();
        // Printed before the assertion so the loaded url shows in the test log even when the check
        // fails.
        System.out.println("MainActivity loaded " + url);
        assertEquals("file:///android_asset/www/index.html", url);
        // getPlugin returns the instance registered for each name, so the instanceof checks also
        // catch a name mapped to the wrong class.
        assertTrue(TestPage.appView(activity).getPluginManager().getPlugin("BPCDVPlugin") instanceof BPCDVPlugin);
        assertTrue(TestPage.appView(activity).getPluginManager().getPlugin("AlipayPlugin") instanceof AlipayPlugin);
    }
}
