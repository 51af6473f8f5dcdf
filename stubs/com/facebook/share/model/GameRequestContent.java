/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent (no Facebook
 * service here): the request GameRequestDialog shows.
 */
package com.facebook.share.model;

public final class GameRequestContent {
    private final String message;

    private GameRequestContent(Builder builder) {
        message = builder.message;
    }

    public static class Builder {
        private String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
