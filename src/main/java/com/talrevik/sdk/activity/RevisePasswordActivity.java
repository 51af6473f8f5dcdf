/*
 * Lets a user change the password. When the reset button is clicked, the three masked fields are
 * checked in a fixed order. Only input that passes every check is sent, as old and new password,
 * to RevisePasswordTask, whose result goes to AccountUtils' shared callback listener. The back
 * image returns to the account screen if SDKUtils reports a login, otherwise to the guest screen.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.TalreVikGeneraryUsing;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.common.utils.StringUtils;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.api.wrapper.AccountUtils;
import com.talrevik.sdk.api.wrapper.SDKUtils;

/**
 * 修改密码界面
 */
public class RevisePasswordActivity extends Activity implements View.OnClickListener{
    private TextView originalpassword;
    private TextView upnewpassword;
    private TextView confirmnewpassword;
    private Button resetPasswordButton;
    private final static String TAG = RevisePasswordActivity.class.getSimpleName();
    private TextView customerService;
    private ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtil.layout("talrevik_reviseactivity"));//load the xml file
        initPlatform();
}

    /**
     * Each field gets the default typeface and a password transformation, so typed characters are
     * shown masked.
     */
    private void initPlatform() {
        originalpassword=(TextView)findViewById(ResourceUtil.id("originalpassword"));
        originalpassword.setTypeface(Typeface.DEFAULT);
        originalpassword.setTransformationMethod(new PasswordTransformationMethod());
        upnewpassword=(TextView)findViewById(ResourceUtil.id("upnewpassword"));
        upnewpassword.setTypeface(Typeface.DEFAULT);
        upnewpassword.setTransformationMethod(new PasswordTransformationMethod());
        confirmnewpassword=(TextView)findViewById(ResourceUtil.id("confirmnewpassword"));
        confirmnewpassword.setTypeface(Typeface.DEFAULT);
        confirmnewpassword.setTransformationMethod(new PasswordTransformationMethod());
        resetPasswordButton=(Button)findViewById(ResourceUtil.id("resetpasswordbutton"));
        resetPasswordButton.setOnClickListener(this);
        customerService=(TextView)findViewById(ResourceUtil.id("customerService"));
        customerService.setOnClickListener(this);
        back=(ImageView)findViewById(ResourceUtil.id("back"));
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int clickid = v.getId();
        // Checks run in this order; the first failure shows its toast and stops, so only one
        // message appears per click.
        if (clickid == resetPasswordButton.getId()) {//resetPasswordButton
            //原密码输入空值时
            if(StringUtils.isEmpty(originalpassword.getText().toString())){
                DialogUtils.showToast(this, ResourceUtil.string("OTKoldPasswordIsEmpty"));
            }else if(StringUtils.isEmpty(upnewpassword.getText().toString())){
                DialogUtils.showToast(this, ResourceUtil.string("OTKnewPasswordIsEmpty"));
            }else if(!upnewpassword.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")){
                DialogUtils.showToast(this, ResourceUtil.string("OTKPleaseEnterASixToSixteenDigitPassword"));
            }else if(!upnewpassword.getText().toString().equals(confirmnewpassword.getText().toString())){
                DialogUtils.showToast(this,ResourceUtil.string("OTKPasswordIncorrectPleaseEnterAgain"));
            }else if(StringUtils.isEmpty(confirmnewpassword.getText().toString())){
                DialogUtils.showToast(this,ResourceUtil.string("OTKReEnterPasswordCannotBeEmpty"));
            }else{
                Log.d(TAG,"Start revise password...");
                SDKAPITasks.RevisePasswordTask revise = new SDKAPITasks.RevisePasswordTask(this, AccountUtils.getInstance().getParamCallbackListener());
                // Arguments are passed in the order old password, then new password.
                revise.execute(originalpassword.getText().toString(),upnewpassword.getText().toString());
            }

        }else if(clickid == customerService.getId()){//sending an email
            TalreVikGeneraryUsing.sendEmail(this);
        }else if (clickid == back.getId()) {
            // The back target depends on the login state at click time; either way this screen is
            // finished so it does not stay under the next one.
            if (SDKUtils.getInstance().isLogin()) {
                Intent intent = new Intent(this, LoginUserActivity.class);
                startActivity(intent);
                overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
                finish();
            } else {
                Intent intent = new Intent(this, LoginGuestActivity.class);
                startActivity(intent);
                overridePendingTransition(ResourceUtil.animLeft(), ResourceUtil.animRight());
                finish();
            }
        }
    }


    /**
     * The back key is consumed without calling super, leaving the back image as the way out.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽返回键
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
