/*
 * Two abstract hooks; the bean overload forwards only the bean's error message to success(String),
 * so its result must be non-null.
 */
package com.talrevik.sdk.center.callback;

import com.talrevik.sdk.api.ResultBean;

/**
 * Callback of the SDK's own requests (the gift tasks).
 */
public abstract class TalreVikInnerCallback {

    public abstract void success(String result);

    public abstract void fail(String message);

    /**
     * A reply bean is handed on as its message.
     */
    public void success(ResultBean result) {
        success(result.getErrorMessage());
    }
}
