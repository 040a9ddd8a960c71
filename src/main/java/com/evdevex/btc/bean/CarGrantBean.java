/*
 * Local database model for one car grant: the car, who granted it and to whom, the grant kind, its
 * time window and its audit state. car_id is a string primary key with auto-increment turned off,
 * so the caller must set each row's id before saving. Every setter is a plain void assignment with
 * no checks.
 */
package com.evdevex.btc.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * Describe: 本地数据模型：车辆授权信息
 */
public class CarGrantBean {
    /**
     * 车辆ID
     */
    @Id
    @NoAutoIncrement
    private String car_id = "";

    /**
     * 车牌号
     */
    private String car_no = "";

    /**
     * 车辆正面图片地址
     */
    private String car_front_pic = "";

    /**
     * 备注
     */
    private String remark = "";

    /**
     * 授权人id
     */
    private String from_account_id = "";

    /**
     * 授权人姓名
     */
    private String from_account_name = "";

    /**
     * 被授权人id
     */
    private String to_account_id = "";


    /**
     * 0 为自有车辆，1为临时授权， 2为长期授权
     */
    private int grant_type = 0;

    /**
     * 授权开始时间
     */
    private long begin_date = 0;

    /**
     * 授权结束时间
     */
    private long end_date = 0;

    /**
     * 授权审核状态
     * 0正常，1已提交，2在审核，-2审核失败
     */
    private int audit_status = 0;

    /**
     * The key value; it defaults to an empty string, so a bean saved without setCar_id goes under
     * the empty id.
     */
    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public String getCar_front_pic() {
        return car_front_pic;
    }

    public void setCar_front_pic(String car_front_pic) {
        this.car_front_pic = car_front_pic;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFrom_account_id() {
        return from_account_id;
    }

    public void setFrom_account_id(String from_account_id) {
        this.from_account_id = from_account_id;
    }

    public String getFrom_account_name() {
        return from_account_name;
    }

    public void setFrom_account_name(String from_account_name) {
        this.from_account_name = from_account_name;
    }

    public String getTo_account_id() {
        return to_account_id;
    }

    public void setTo_account_id(String to_account_id) {
        this.to_account_id = to_account_id;
    }

    /**
     * One of the grant_type codes listed on the field; no range check is made here, so any int is
     * stored as given.
     */
    public int getGrant_type() {
        return grant_type;
    }

    public void setGrant_type(int grant_type) {
        this.grant_type = grant_type;
    }

    /**
     * begin_date and end_date are raw longs that default to 0; this class does not fix their unit
     * or check that begin comes before end.
     */
    public long getBegin_date() {
        return begin_date;
    }

    public void setBegin_date(long begin_date) {
        this.begin_date = begin_date;
    }

    public long getEnd_date() {
        return end_date;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }

    /**
     * Defaults to 0, the normal state, so a newly built bean reads as not under audit.
     */
    public int getAudit_status() {
        return audit_status;
    }

    public void setAudit_status(int audit_status) {
        this.audit_status = audit_status;
    }
}
