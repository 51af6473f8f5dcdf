/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent (no Facebook
 * service here): the request GameRequestDialog shows. The stand-in dialog shows nothing, so the
 * builder keeps nothing.
 */
package com.facebook.share.model;

public final class GameRequestContent {

    public static class Builder {

        /**
         * The SDK's builder keeps the message for getMessage(); this one drops it.
         */
        public Builder setMessage(String message) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }
}
