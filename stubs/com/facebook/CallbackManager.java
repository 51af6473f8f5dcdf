/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager (no Facebook service here). The
 * stand-in's login and dialogs answer their callbacks directly, so there is no activity result
 * to route and onActivityResult has nothing to do.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false; the SDK's manager returns true for results it routes.
                    return false;
                }
            };
        }
    }
}
