/*
 * Gathers the values that the different payment flows need into one bean with a getter and setter
 * each; a flow reads only its own group and leaves the rest at their empty defaults.
 */
package com.evdevex.btc.bean;

/**
 * What a payment SDK needs: Alipay orderInfo/sign/sign_type, the WeChat PayReq fields, the UnionPay tn.
 */
public class PayBean {

    /**
     * orderInfo, sign and sign_type form one group and should be passed on exactly as received,
     * since any change to the signed text would no longer match sign.
     */
    private String orderInfo = "";
    private String sign = "";
    private String sign_type = "";
    /**
     * appId through timeStamp form a second group, and timeStamp is kept as text because the
     * request fields it feeds are strings.
     */
    private String appId = "";
    private String partnerId = "";
    private String prepayId = "";
    private String packageValue = "";
    private String nonceStr = "";
    private String timeStamp = "";
    /**
     * tn is the single token that the third flow needs.
     */
    private String tn = "";

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign_type() {
        return sign_type;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }
}
