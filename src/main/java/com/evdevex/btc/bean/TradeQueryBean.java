/*
 * Carries one wallet trade: amount, balance, time, type code and display name, status and month,
 * with the trade ids and the remark only settable.
 */
package com.evdevex.btc.bean;

/**
 * A wallet trade; status 0 pending, 1 done, 2 failed.
 */
public class TradeQueryBean {

    private String object_id = "";
    /**
     * Amount and balance are text; callers parse them for any arithmetic, and balance is taken as
     * sent, not computed here.
     */
    private String amount = "";
    private String out_trade_no = "";
    private String balance = "";
    private String trade_time = "";
    private String trade_type = "";
    private String trade_type_name = "";
    /**
     * status is the only numeric field and starts at 0, so a bean whose status was never set reads
     * as pending.
     */
    private int status = 0;
    private String remark = "";
    /**
     * month is kept apart from trade_time and is not derived from it.
     */
    private String month = "";

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }

    public String getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }

    public String getTrade_type_name() {
        return trade_type_name;
    }

    public void setTrade_type_name(String trade_type_name) {
        this.trade_type_name = trade_type_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
