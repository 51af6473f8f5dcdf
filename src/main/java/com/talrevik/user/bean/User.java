/*
 * Parsed by Gson in UserLoginTaskResponseHandler, where ResultBean's errorCode 0 marks success.
 * Only resetPwdToken can be set after parsing; third can be null when the reply has no linked
 * accounts.
 */
package com.talrevik.user.bean;

import com.talrevik.sdk.api.ResultBean;

/**
 * A logged-in account as the backend returns it. status: 0 guest, 1 Facebook, 2 e-mail.
 */
public class User extends ResultBean {
    private String userId;
    private String loginName;
    private String token;
    private String email;
    private int status;
    private int formalBind;
    /**
     * Passed whole to TalreVikGeneraryUsing.getThirdLoginInfo when a login is saved.
     */
    private AccountThirdBean[] third;
    private String resetPwdToken;

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public int getStatus() {
        return status;
    }

    public int getFormalBind() {
        return formalBind;
    }

    public AccountThirdBean[] getThird() {
        return third;
    }

    public String getResetPwdToken() {
        return resetPwdToken;
    }

    public void setResetPwdToken(String resetPwdToken) {
        this.resetPwdToken = resetPwdToken;
    }
}
