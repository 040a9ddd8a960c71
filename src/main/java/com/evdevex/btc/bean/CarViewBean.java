/*
 * View model that combines a car's identity, its grant relation in both directions, reservation
 * data and trip station names for display. Every setter returns this, so a bean can be built in
 * one chain, for example new CarViewBean().setCarId(id).setCarNo(no).setCarState(0). Every field
 * starts at an empty string, 0 or false, so nothing read from a new bean is null. Some accessor
 * names differ from their fields: getReserveEndDate reads reserve_end_date, and getGrantBeginDate
 * and getGrantEndDate read grant_begin_date and grant_end_date.
 */
package com.evdevex.btc.bean;

/**
 * Describe: 车辆信息试图对象
 */
public class CarViewBean {
    /**
     * 车辆id
     */
    private String carId = "";

    /**
     * 车牌号
     */
    private String carNo = "";

    /**
     * 车辆正面图片地址
     */
    private String car_front_pic = "";

    /**
     * 备注
     */
    private String remark = "";


    /**
     *
     * 查询该车辆是否有所有权或者授权
     * 查询补录车辆列表时,车辆无所属人
     */
    private boolean is_grant_out = false;

    /**
     * 查询该车辆是否被授权
     */
    private boolean is_grant_in = false;

    /**
     * 车辆授权情况
     * 车辆授权类型： 0 为自有车辆，1为临时授权， 2为长期授权, 3 为长期授权 车辆所的用户
     */
    private int grant_type = 0;

    /**
     * 车辆授权人id
     */
    private String from_account_id = "";

    /**
     * 车辆授权人姓名
     */
    private String from_account_name = "";

    /**
     * 车辆被授权人id
     */
    private String to_account_id = "";

    /**
     * 车辆被授权人姓名
     */
    private String to_account_name = "";

    /**
     * 授权开始时间
     */
    private long grant_begin_date = 0;

    /**
     * 授权结束时间
     */
    private long grant_end_date = 0;


    /**
     * 附加属性
     * 入站名称
     */
    private String stationIn = "";

    /**
     * 出站名称
     */
    private String stationOut = "";

    /**
     * 行驶过程点名称
     */
    private String pointTrough = "";

    /**
     * 车辆预约结束时间
     */
    private long reserve_end_date = 0;
    /**
     * 车辆车辆预约id
     */
    private String reserve_id = "";


    /**
     * 车辆状态 0 为自有车辆 ，1为补录车辆
     */
    private int carType = 0;

    /**
     * 车辆状态 0 可预约，1 为出库，2 为入库，3 为不可预约，
     */
    private int carState = 0;

    public String getCarId() {
        return carId;
    }

    /**
     * Returns this so calls can chain; every setter in this class does the same.
     */
    public CarViewBean setCarId(String carId) {
        this.carId = carId;
        return this;
    }

    public String getCarNo() {
        return carNo;
    }

    public CarViewBean setCarNo(String carNo) {
        this.carNo = carNo;
        return this;
    }

    /**
     * carState holds the 0 to 3 codes listed on its field, with 0 meaning bookable; nothing here
     * enforces that range.
     */
    public int getCarState() {
        return carState;
    }

    public CarViewBean setCarState(int carState) {
        this.carState = carState;
        return this;
    }

    public String getStationIn() {
        return stationIn;
    }

    public CarViewBean setStationIn(String stationIn) {
        this.stationIn = stationIn;
        return this;
    }

    public String getStationOut() {
        return stationOut;
    }

    public CarViewBean setStationOut(String stationOut) {
        this.stationOut = stationOut;
        return this;
    }

    public String getPointTrough() {
        return pointTrough;
    }

    public CarViewBean setPointTrough(String pointTrough) {
        this.pointTrough = pointTrough;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public CarViewBean setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public int getCarType() {
        return carType;
    }

    /**
     * carType separates own cars (0) from supplementary cars (1); it is stored apart from
     * grant_type, so the two are set independently.
     */
    public CarViewBean setCarType(int carType) {
        this.carType = carType;
        return this;
    }

    public long getReserveEndDate() {
        return reserve_end_date;
    }

    /**
     * Writes reserve_end_date; this class has no field called end_date, despite the parameter's
     * name.
     */
    public CarViewBean setReserveEndDate(long end_date) {
        this.reserve_end_date = end_date;
        return this;
    }

    public String getReserve_id() {
        return reserve_id;
    }

    /**
     * Reservation id that pairs with reserve_end_date; it is an empty string by default.
     */
    public CarViewBean setReserve_id(String reserve_id) {
        this.reserve_id = reserve_id;
        return this;
    }

    public String getCar_front_pic() {
        return car_front_pic;
    }

    public CarViewBean setCar_front_pic(String car_front_pic) {
        this.car_front_pic = car_front_pic;
        return this;
    }

    public String getFrom_account_id() {
        return from_account_id;
    }

    public CarViewBean setFrom_account_id(String from_account_id) {
        this.from_account_id = from_account_id;
        return this;
    }

    public String getFrom_account_name() {
        return from_account_name;
    }

    public CarViewBean setFrom_account_name(String from_account_name) {
        this.from_account_name = from_account_name;
        return this;
    }

    public String getTo_account_id() {
        return to_account_id;
    }

    public CarViewBean setTo_account_id(String to_account_id) {
        this.to_account_id = to_account_id;
        return this;
    }

    public String getTo_account_name() {
        return to_account_name;
    }

    public CarViewBean setTo_account_name(String to_account_name) {
        this.to_account_name = to_account_name;
        return this;
    }

    /**
     * grant_type here lists one more code than CarGrantBean does, 3, so a value copied from this
     * view into a CarGrantBean can fall outside that bean's listed set.
     */
    public int getGrant_type() {
        return grant_type;
    }

    public CarViewBean setGrant_type(int grant_type) {
        this.grant_type = grant_type;
        return this;
    }

    public long getGrantBeginDate() {
        return grant_begin_date;
    }

    /**
     * Sets grant_begin_date; like grant_end_date it is a long that defaults to 0, with no check
     * that begin comes before end.
     */
    public CarViewBean setGrantBeginDate(long begin_date) {
        this.grant_begin_date = begin_date;
        return this;
    }

    public long getGrantEndDate() {
        return grant_end_date;
    }

    public CarViewBean setGrantEndDate(long grant_end_date) {
        this.grant_end_date = grant_end_date;
        return this;
    }


    /**
     * is_grant_out and is_grant_in are separate flags that this class does not tie to grant_type,
     * so both can be true, or both false, at once.
     */
    public boolean is_grant_out() {
        return is_grant_out;
    }

    public CarViewBean setIs_grant_out(boolean is_grant_out) {
        this.is_grant_out = is_grant_out;
        return this;
    }

    public boolean is_grant_in() {
        return is_grant_in;
    }

    public CarViewBean setIs_grant_in(boolean is_grant_in) {
        this.is_grant_in = is_grant_in;
        return this;
    }
}
