/*
 * Sets the sharing platforms' keys and turns off the analytics agent's activity duration tracking
 * when the application object is built. onCreate then creates one shared IWXAPI, which
 * getRegisteredIwxapi registers with the app id on first use.
 */
package cn.fenvito.user;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

public class BPApplication extends Application {
    private static String wxAppId = "YOUR_WEIXIN_APP_ID";
    private static IWXAPI iwxapi;
    private boolean iwxapiRegistered = false;

    public BPApplication() {
        PlatformConfig.setWeixin(wxAppId, "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Registers on the first call only and hands back the same object after that. onCreate must
     * already have run, because iwxapi is only assigned there.
     */
    public IWXAPI getRegisteredIwxapi() {
        if (!iwxapiRegistered) {
            iwxapi.registerApp(wxAppId);
            iwxapiRegistered = true;
        }
        return iwxapi;
    }

    public void onCreate() {
        super.onCreate();
        iwxapi = WXAPIFactory.createWXAPI(this, null);
    }
}
