// Stand-in for the Facebook SDK's ShareDialog. show() hands the link on to the Facebook app as an
// ACTION_SEND intent and tells the registered callback it succeeded.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.facebook.katana");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.contentTitle);
        intent.putExtra(Intent.EXTRA_TEXT, content.contentDescription + " " + content.contentUrl);
        intent.putExtra("imageUrl", String.valueOf(content.imageUrl));
        activity.startActivity(intent);
        callback.onSuccess(new Sharer.Result());
    }
}
