package com.talrevik.user.bean;

/**
 * Reply to the gift info request.
 */
public class FacebookGiftInfo extends GiftListBean {
}
