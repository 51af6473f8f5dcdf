/*
 * Carries one purchase through its steps: the constructor takes the game's five values, and the
 * store's purchase data and code are added later through setters. orderId and goodsPrice have no
 * setter or constructor parameter, so an object the game builds holds null and 0 for them.
 */
package com.talrevik.user.bean;

import com.talrevik.sdk.api.ResultBean;

/**
 * One purchase: what the game asks for, then the server's order (orderId, goodsPrice) and the
 * store's purchase data and signature.
 */
public class RCPaymentParams extends ResultBean {
    private String userId;
    private String serverId;
    private String gameGoodsId;
    private String extData;
    /**
     * The game's own order id, kept next to the server's orderId.
     */
    private String cpOrderId;
    private String orderId;
    /**
     * A float, so a price such as 0.1 is held only approximately.
     */
    private float goodsPrice;
    private String purchaseData;
    private String purchaseCode;

    public RCPaymentParams(String userId, String serverId, String gameGoodsId, String extData, String cpOrderId) {
        this.userId = userId;
        this.serverId = serverId;
        this.gameGoodsId = gameGoodsId;
        this.extData = extData;
        this.cpOrderId = cpOrderId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public String getExtData() {
        return extData;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getGoodsPrice() {
        return goodsPrice;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }
}
