/*
 * Stand-in for the Facebook SDK's com.facebook.share.Sharer (no Facebook service here): only its
 * Result, which carries the id of the post made.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
