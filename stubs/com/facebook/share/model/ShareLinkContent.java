// Stand-in for the Facebook SDK's ShareLinkContent: a shared link with its title, text and image.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    public String contentTitle;
    public String contentDescription;
    public Uri contentUrl;
    public Uri imageUrl;

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            content.contentTitle = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            content.contentDescription = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.contentUrl = url;
            return this;
        }

        public Builder setImageUrl(Uri url) {
            content.imageUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            // Gives its own object, which later setters still change; the real SDK builds a new
            // one.
            return content;
        }
    }
}
