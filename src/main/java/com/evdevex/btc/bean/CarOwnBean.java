/*
 * Stores one car of the member as a row of a local table through xUtils DbUtils annotations, with
 * plate, picture and remark, a grant state made of a lent-out flag, a type, the two accounts and
 * begin and end values, and a status and two station texts.
 */
package com.evdevex.btc.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 本地数据模型：自有车辆 (table of the car database, one row per car_id).
 */
public class CarOwnBean {

    @Id
    @NoAutoIncrement
    private String car_id = "";
    private String car_no = "";
    private String car_front_pic = "";
    private String remark = "";
    /**
     * A new bean reads as not granted out, with grant type 0 and empty account fields, until the
     * setters fill them.
     */
    private boolean is_grant_out = false;
    private int grant_type = 0;
    private String from_account_id = "";
    private String to_account_id = "";
    private String to_account_name = "";
    /**
     * The period bounds are raw long numbers; nothing here checks that begin_date is not after
     * end_date.
     */
    private long begin_date = 0;
    private long end_date = 0;
    /**
     * car_status is a plain int defaulting to 0; its codes are not defined in this class.
     */
    private int car_status = 0;
    private String stationIn = "";
    private String stationOut = "";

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

    public boolean is_grant_out() {
        return is_grant_out;
    }

    public void setIs_grant_out(boolean is_grant_out) {
        this.is_grant_out = is_grant_out;
    }

    public int getGrant_type() {
        return grant_type;
    }

    public void setGrant_type(int grant_type) {
        this.grant_type = grant_type;
    }

    public String getFrom_account_id() {
        return from_account_id;
    }

    public void setFrom_account_id(String from_account_id) {
        this.from_account_id = from_account_id;
    }

    public String getTo_account_id() {
        return to_account_id;
    }

    public void setTo_account_id(String to_account_id) {
        this.to_account_id = to_account_id;
    }

    public String getTo_account_name() {
        return to_account_name;
    }

    public void setTo_account_name(String to_account_name) {
        this.to_account_name = to_account_name;
    }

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

    public int getCar_status() {
        return car_status;
    }

    public void setCar_status(int car_status) {
        this.car_status = car_status;
    }

    public String getStationIn() {
        return stationIn;
    }

    public void setStationIn(String stationIn) {
        this.stationIn = stationIn;
    }

    public String getStationOut() {
        return stationOut;
    }

    public void setStationOut(String stationOut) {
        this.stationOut = stationOut;
    }
}
