/*
 * Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton (no Facebook service
 * here): a real Button, so a layout can inflate it, whose click runs the stand-in's login that
 * LoginManager's registered callback hears.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    private List<String> permissions = Collections.emptyList();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Login answers within the click; the SDK's button starts a login activity and answers
        // later.
        LoginManager.getInstance().logIn(permissions);
        return true;
    }
}
