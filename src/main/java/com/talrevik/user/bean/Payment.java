package com.talrevik.user.bean;

import com.talrevik.sdk.api.ResultBean;

/**
 * Reply to an order confirmation.
 */
public class Payment extends ResultBean {
}
