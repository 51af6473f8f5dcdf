/*
 * Read-only reply fields on top of ResultBean; absent values default to false and 0, meaning
 * closed with nothing new.
 */
package com.talrevik.user.bean;

import com.talrevik.sdk.api.ResultBean;

/**
 * Whether the gift centre is open for a Facebook user, and how many events are new.
 */
public class GiftStatus extends ResultBean {
    private boolean enable;
    private int newCount;

    public boolean isEnable() {
        return enable;
    }

    public int getNewCount() {
        return newCount;
    }
}
