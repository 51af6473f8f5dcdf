package com.talrevik.sdk.api;

import com.talrevik.user.bean.GiftListBean;

/**
 * Reply to a reward claim: the refreshed gift list.
 */
public class FacebookGiftRewardsVO extends GiftListBean {
}
