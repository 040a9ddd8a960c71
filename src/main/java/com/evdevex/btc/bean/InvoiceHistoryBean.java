/*
 * Carries one invoice application: order and invoice ids, member and receiver details, address,
 * amount, status, record count and three deliver fields, and being Serializable it can be put into
 * an Intent extra or a Bundle.
 */
package com.evdevex.btc.bean;

import java.io.Serializable;

/**
 * An invoice bill applied for; orders is the JSON text of its drive records.
 */
public class InvoiceHistoryBean implements Serializable {

    /**
     * All fields are text and start empty, including money, driveRecordCount and status, so a
     * caller that needs numbers must parse them.
     */
    private String orderId = "";
    private String address = "";
    private String apply_time = "";
    /**
     * orders holds raw JSON text, not parsed records; each reader parses it when needed, so
     * malformed text fails at that point rather than when it is set.
     */
    private String orders = "";
    private String member_name = "";
    private String invoice_id = "";
    private String member_mobile = "";
    private String memberId = "";
    private String money = "";
    private String receiver = "";
    private String receiver_mobile = "";
    private String status = "";
    private String driveRecordCount = "";
    /**
     * The three deliver fields are set independently; nothing here checks that all three are
     * present before they are used together.
     */
    private String deliverNum = "";
    private String deliverName = "";
    private String deliverCode = "";

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getApply_time() {
        return apply_time;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }

    public String getOrders() {
        return orders;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    /**
     * Member name, invoice id, member mobile, member id and status can be set but are never read
     * back through this class.
     */
    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setInvoice_id(String invoice_id) {
        this.invoice_id = invoice_id;
    }

    public void setMember_mobile(String member_mobile) {
        this.member_mobile = member_mobile;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiver_mobile() {
        return receiver_mobile;
    }

    public void setReceiver_mobile(String receiver_mobile) {
        this.receiver_mobile = receiver_mobile;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDriveRecordCount() {
        return driveRecordCount;
    }

    public void setDriveRecordCount(String driveRecordCount) {
        this.driveRecordCount = driveRecordCount;
    }

    public String getDeliverNum() {
        return deliverNum;
    }

    public void setDeliverNum(String deliverNum) {
        this.deliverNum = deliverNum;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public void setDeliverName(String deliverName) {
        this.deliverName = deliverName;
    }

    public String getDeliverCode() {
        return deliverCode;
    }

    public void setDeliverCode(String deliverCode) {
        this.deliverCode = deliverCode;
    }
}
