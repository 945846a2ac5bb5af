/*
 * Pop-up web view activity opened with an extras "url" and an optional "isBack" flag that picks
 * the enter animation. createViews puts the Cordova view inside its own layout, which has a title
 * bar and a close button. Closing asks the page through a "handlePopClose" JavaScript handler,
 * unless the plugin is not ready or the code is 31. It then finishes and returns the code and
 * bundle as its result.
 */
package cn.fenvito.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class PopWebViewActivity extends BPCordovaActivity {
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras, because the next line reads from them.
        Bundle bundle = getIntent().getExtras();
        if (bundle.getBoolean("isBack")) {
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
        String url = bundle.getString("url");
        if (url != null) {
            loadUrl(url);
        }
    }

    @Override
    public void hideLoadingToast() {
        // Any exception raised while finding or removing the views is swallowed.
        try {
            TextView loadingToast = (TextView) findViewById(R.id.loadingToast);
            FrameLayout contentWrapper = (FrameLayout) findViewById(R.id.contentWrapper);
            contentWrapper.removeView(loadingToast);
        } catch (Exception e) {}
    }

    protected void createViews() {
        super.createViews();
        setContentView(R.layout.pop_web_view_activity);
        LinearLayout webviewWrapper = (LinearLayout) findViewById(R.id.webviewWrapper);
        // appView is the Cordova web view, placed inside this layout's wrapper.
        webviewWrapper.addView(appView.getView());

        titleView = (TextView) findViewById(R.id.pageTitle);

        FrameLayout btnCloseLayout = (FrameLayout) findViewById(R.id.btnCloseLayout);
        btnCloseLayout.setClickable(true);
        btnCloseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 35 is not 31, so a ready page is asked before the activity closes.
                closeActivity(35, new Bundle());
            }
        });
    }

    /**
     * Returns false if the title is null or createViews has not set titleView yet. The text is set
     * on the UI thread.
     */
    public boolean setPageTitle(String title) {
        final String pageTitle = title;
        final TextView titleView = this.titleView;
        boolean handled = false;
        if (pageTitle != null && titleView != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    titleView.setText(pageTitle);
                }
            });
            handled = true;
        }
        return handled;
    }

    private void _closeActivity(int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * @param resultCode     返回给主窗口的结果码，Code = 31 时不询问页面，直接关闭
     * @param bundle extras.name => 传递给主程序的值
     */
    public void closeActivity(final int resultCode, final Bundle bundle) {
        final PopWebViewActivity activity = this;

        if (isWebviewPluginReady && resultCode != 31) {
            invokeJsWithArgsHandler("handlePopClose", null, new CallbackInterface() {
                @Override
                public void callback(HashMap error, Object result) {
                    // The page keeps the activity open only by answering "1". Any other result,
                    // including null, closes it.
                    if (!"1".equals(result)) {
                        activity._closeActivity(resultCode, bundle);
                    }
                }
            });
        } else {
            _closeActivity(resultCode, bundle);
        }
    }
}
