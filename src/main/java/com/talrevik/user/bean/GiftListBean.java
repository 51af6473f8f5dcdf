/*
 * Groups the like, share and invite events with ResultBean's error code and message; an event
 * missing from the reply stays null.
 */
package com.talrevik.user.bean;

import com.talrevik.sdk.api.ResultBean;

/**
 * The gift centre's three events.
 */
public class GiftListBean extends ResultBean {
    private LikeEventBean likeEvent;
    private ShareEventBean shareEvent;
    private InviteEventBean inviteEvent;

    public LikeEventBean getLikeEvent() {
        return likeEvent;
    }

    public ShareEventBean getShareEvent() {
        return shareEvent;
    }

    public InviteEventBean getInviteEvent() {
        return inviteEvent;
    }
}
