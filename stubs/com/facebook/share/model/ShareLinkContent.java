/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent (no Facebook service
 * here): the link post ShareDialog shows. The stand-in dialog shows nothing, so the builder keeps
 * nothing.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    public static class Builder {

        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
