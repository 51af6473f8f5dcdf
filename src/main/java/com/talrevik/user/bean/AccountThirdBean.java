/*
 * One linked third-party login as the backend sends it inside User's third array. Gson fills the
 * fields by name, so each field name must match its JSON key exactly, underscores included.
 */
package com.talrevik.user.bean;

/**
 * A third-party account linked to a user (channel 100000 is Facebook).
 */
public class AccountThirdBean {
    private String uid;
    /**
     * Kept as a string; SDKUtils.reqGiftMessage maps it through SDKChannelEnum to find the
     * Facebook entry.
     */
    private String channel;
    /**
     * The id that reqGiftMessage sends with the gift request.
     */
    private String thirdparty_uid;
    private String thirdparty_token;
    private String thirdparty_name;
    private String thirdparty_email;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getThirdparty_uid() {
        return thirdparty_uid;
    }

    public void setThirdparty_uid(String thirdparty_uid) {
        this.thirdparty_uid = thirdparty_uid;
    }

    public String getThirdparty_token() {
        return thirdparty_token;
    }

    public void setThirdparty_token(String thirdparty_token) {
        this.thirdparty_token = thirdparty_token;
    }

    public String getThirdparty_name() {
        return thirdparty_name;
    }

    public void setThirdparty_name(String thirdparty_name) {
        this.thirdparty_name = thirdparty_name;
    }

    public String getThirdparty_email() {
        return thirdparty_email;
    }

    public void setThirdparty_email(String thirdparty_email) {
        this.thirdparty_email = thirdparty_email;
    }
}
