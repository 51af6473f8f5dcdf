/*
 * Gson fills this from the init reply; a field missing from the reply stays null, so
 * getPayChannelList and getThird can return null.
 */
package com.talrevik.sdk.api;

import com.talrevik.user.bean.AccountThirdBean;

/**
 * Reply to the init request: the app's pay channels, Google key, third-party login channels,
 * support mail and AppsFlyer key.
 */
public class InitParams extends ResultBean {
    /**
     * PaymentTypeActivity reads this list and makes one button per id.
     */
    private int[] payChannelList;
    private String googleKey;
    private AccountThirdBean[] third;
    private String supportMail;
    private String appsFlyerKey;

    public int[] getPayChannelList() {
        return payChannelList;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public AccountThirdBean[] getThird() {
        return third;
    }

    public String getSupportMail() {
        return supportMail;
    }

    public String getAppsFlyerKey() {
        return appsFlyerKey;
    }
}
