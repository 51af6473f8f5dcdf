/*
 * Builds the payment-server URLs by appending fixed order paths to the configured service base
 * URL, and posts RequestParams to them through HttpUtils. Two of the methods only return a URL
 * without sending anything.
 */
package com.talrevik.sdk.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.common.utils.HttpUtils;
import com.talrevik.sdk.api.wrapper.SDKUtils;

public class PaymentClient {
    private static final String CONFIRM_ORDER_URL = "/order/confirmorder";
    private static final String ORDER_LIST_VIEW_URL = "/order/orderlist";
    private static final String REG_ORDER_URL = "/order/regorder";
    private static final String REG_THIRDPAYMENT_URL = "/order/reqthirdpayment";
    /**
     * This is read once, when the class is first used, so the SDK info and config must already be
     * set by then; later changes to the service URL are not picked up.
     */
    private static final String BASE_URL = SDKUtils.getInstance().getInfo().getConfig().getServiceURL();

    public static void registerOrder(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(REG_ORDER_URL), params, responseHandler);
    }

    public static void confirmOrder(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(CONFIRM_ORDER_URL), params, responseHandler);
    }

    public static void reqThirdPartyPayment(RequestParams params, final JsonHttpResponseHandler responseHandler) {
        HttpUtils.post(getAbsoluteUrl(REG_THIRDPAYMENT_URL), params, responseHandler);
    }

    /**
     * Returns the same URL that reqThirdPartyPayment posts to, e.g. base X gives X +
     * "/order/reqthirdpayment".
     */
    public static String getThirdPartyPaymentURL() {
        return getAbsoluteUrl(REG_THIRDPAYMENT_URL);
    }

    public static String getOrderListViewURL() {
        return getAbsoluteUrl(ORDER_LIST_VIEW_URL);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

}
