/*
 * Reply that carries a resetToken besides ResultBean's error fields.
 */
package com.talrevik.sdk.api;

public class ConfirmResetPasswordCodeResultBean extends ResultBean {
    private String resetToken;

    public String getResetToken() {
        return resetToken;
    }
}
