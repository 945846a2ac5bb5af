// Stand-in for Umeng social's ShareAction. share() hands the share on to the platform's app as an
// ACTION_SEND intent (text, title, link and image address) and tells the listener it succeeded.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        intent.setPackage(platform.packageName);
        return this;
    }

    public ShareAction withTitle(String title) {
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        intent.putExtra("targetUrl", url);
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        intent.putExtra("imageUrl", image.url);
        return this;
    }

    public ShareAction withText(String text) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        activity.startActivity(intent);
        listener.onResult(platform);
    }
}
