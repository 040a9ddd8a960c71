/*
 * Row model for an invoice list: one trip order with its entry and exit stations and times, its
 * plate, the amount paid and a selection flag. Times and the month are kept as strings, so sorting
 * or arithmetic on them needs parsing first. isChecked is UI selection state held on the bean
 * itself.
 */
package com.evdevex.btc.bean;

public class InvoiceBean {
    private String orderId = "";
    private String month = "";
    private String carId = "";
    /**
     * 进站地点ID
     */
    private String en_station_id = "";
    /**
     * 出站地点ID
     */
    private String ex_station_id = "";
    /**
     * 进行时间
     */
    private String en_time = "";
    /**
     * 行驶终止时间
     */
    private String ex_time = "";
    /**
     * 进站名称
     */
    private String en_station_name = "";
    /**
     * 出站名称
     */
    private String ex_station_name = "";

    /**
     * car_plate is stored next to carId, so a row can show the plate without a lookup.
     */
    private String car_plate = "";
    /**
     * orderPay is the only numeric field; it starts at 0 rather than an empty string.
     */
    private double orderPay = 0;
    /**
     * 行驶时间
     */
    private String travelTime = "";

    /**
     * 是否选中
     */
    private boolean isChecked = false;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getEn_station_id() {
        return en_station_id;
    }

    public void setEn_station_id(String en_station_id) {
        this.en_station_id = en_station_id;
    }

    public String getEx_station_id() {
        return ex_station_id;
    }

    public void setEx_station_id(String ex_station_id) {
        this.ex_station_id = ex_station_id;
    }

    /**
     * en_time and ex_time are strings in whatever form the caller sets; travelTime is stored next
     * to them, not computed from them.
     */
    public String getEn_time() {
        return en_time;
    }

    public void setEn_time(String en_time) {
        this.en_time = en_time;
    }

    public String getEx_time() {
        return ex_time;
    }

    public void setEx_time(String ex_time) {
        this.ex_time = ex_time;
    }

    public String getEn_station_name() {
        return en_station_name;
    }

    public void setEn_station_name(String en_station_name) {
        this.en_station_name = en_station_name;
    }

    public String getEx_station_name() {
        return ex_station_name;
    }

    public void setEx_station_name(String ex_station_name) {
        this.ex_station_name = ex_station_name;
    }

    public String getCar_plate() {
        return car_plate;
    }

    public void setCar_plate(String car_plate) {
        this.car_plate = car_plate;
    }

    public double getOrderPay() {
        return orderPay;
    }

    public void setOrderPay(double orderPay) {
        this.orderPay = orderPay;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(String travelTime) {
        this.travelTime = travelTime;
    }

    /**
     * Per-row selection flag, false by default; selecting several rows means setting it on each
     * bean.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
