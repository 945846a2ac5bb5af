/*
 * Receives WeChat's pay answer as an intent, has the application's registered WeChat API parse it
 * with this activity as handler, and forwards the result to BPSharedInApp.
 */
package cn.fenvito.user.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.fenvito.user.BPApplication;
import cn.fenvito.user.BPSharedInApp;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity with its answer to a pay request.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BPApplication) getApplication()).getRegisteredIwxapi().handleIntent(getIntent(), this);
        // No content view is set, so the activity closes straight after handling the intent.
        finish();
    }

    public void onResp(BaseResp resp) {
        BPSharedInApp.onWXPayResp(resp);
    }
}
