/*
 * Stand-in for NiftyNotification's com.gitonway.lee.niftynotification.lib.Configuration (the
 * library is served by no registry): the banner settings NotificationUtils builds.
 */
package com.gitonway.lee.niftynotification.lib;

public class Configuration {
    final long displayDuration;
    final String backgroundColor;
    final String textColor;
    final String iconBackgroundColor;
    final int textPadding;
    final int viewHeight;
    final int textLines;
    final int textGravity;

    private Configuration(Builder b) {
        displayDuration = b.displayDuration;
        backgroundColor = b.backgroundColor;
        textColor = b.textColor;
        iconBackgroundColor = b.iconBackgroundColor;
        textPadding = b.textPadding;
        viewHeight = b.viewHeight;
        textLines = b.textLines;
        textGravity = b.textGravity;
    }

    public static class Builder {
        private long displayDuration;
        private String backgroundColor;
        private String textColor;
        private String iconBackgroundColor;
        private int textPadding;
        private int viewHeight;
        private int textLines;
        private int textGravity;

        /** The stand-in banner does not animate. */
        public Builder setAnimDuration(long animDuration) {
            return this;
        }

        /** Time the banner stays shown, in milliseconds (the library's own spelling). */
        public Builder setDispalyDuration(long displayDuration) {
            this.displayDuration = displayDuration;
            return this;
        }

        /** Colours are strings for android.graphics.Color.parseColor, e.g. "#FFBDC3C7". */
        public Builder setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTextColor(String textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setIconBackgroundColor(String iconBackgroundColor) {
            this.iconBackgroundColor = iconBackgroundColor;
            return this;
        }

        /** In dp. */
        public Builder setTextPadding(int textPadding) {
            this.textPadding = textPadding;
            return this;
        }

        /** In dp. */
        public Builder setViewHeight(int viewHeight) {
            this.viewHeight = viewHeight;
            return this;
        }

        public Builder setTextLines(int textLines) {
            this.textLines = textLines;
            return this;
        }

        public Builder setTextGravity(int textGravity) {
            this.textGravity = textGravity;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
