/*
 * Carries only the errorCode and errorMessage inherited from ResultBean.
 */
package com.talrevik.sdk.api;

public class RegisterDeviceTokenResultBean extends ResultBean {
}
