/*
 * Collects a payment SDK's reply as four text fields, a status, a message, the order info and the
 * order number, so one callback path can handle every flow.
 */
package com.evdevex.btc.bean;

/**
 * What a payment SDK answered.
 */
public class PayResultBean {

    /**
     * resultStatus is kept as text, so callers compare strings rather than numbers.
     */
    private String resultStatus = "";
    private String resultInfo = "";
    private String orderInfo = "";
    private String orderNo = "";

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
