/*
 * Groups the callback interfaces a host game implements to learn the outcome of initialization,
 * login and logout, payment, gift requests and the exit dialog. The class holds no state. Each
 * interface is passed into the matching TalreVikSDK method.
 */
package com.talrevik.sdk.center.callback;

import com.talrevik.user.bean.GiftStatus;
import com.talrevik.user.bean.User;

/**
 * sdk回调类
 *
 */
public class TalreVikCallBack {

    /**
     * 初始化回调接口
     */
    public interface InitSDKCallback {
        public void initSucess(String msg);

        public void initFail(String msg);
    }

    /**
     * 用户操作回调接口
     */
    public interface UserCallBack {
        public void loginSuccess(User userInfo);

        /**
         * A failed login still supplies a User object to the listener.
         */
        public void loginFail(User userInfo);

        public void loginCancel();

        public void loginUnKnowException();

        public void logout();
    }


    /**
     * 支付回调
     */
    public interface PayCallBack {

        public void paySucess(String info);

        public void payFail(String info);

        public void payClose(String info);

        public void paying(String info);

        public void payCancel(String info);

        public void payNetWorkError(String info);

        /**
         * Unlike the other payment outcomes, this one carries no info string.
         */
        public void unKnownException();

    }

    /**
     * 礼包返回回调
     */
    public interface GiftCallback {

        /**
         * A gift request ends in one of two ways: success with a GiftStatus, or error with a
         * message.
         */
        public void success(GiftStatus giftStatus);

        public void error(String message);
    }

    /**
     * 退出回调
     */
    public interface ExitCallback {

        /**
         * 确认退出
         */
        public void success();

        /**
         * 取消退出
         */
        public void cancel();
    }
}
