/*
 * The share event, which also carries the link to post.
 */
package com.talrevik.user.bean;

public class ShareEventBean extends GiftEventBean {
    private ShareMessageBean share;

    public ShareMessageBean getShare() {
        return share;
    }
}
