/*
 * Carries one drive record as text: car id and plate, entry and exit station ids, names and times,
 * the month, and the order id, amount and travel time.
 */
package com.evdevex.btc.bean;

/**
 * A drive record (passage from an entry to an exit station).
 */
public class DriveRecordBean {

    /**
     * Every field starts empty, and carId, the station ids, ex_time, orderId and travelTime have
     * only setters, so this class can store them but not hand them back.
     */
    private String carId = "";
    private String car_plate = "";
    private String en_station_id = "";
    private String en_station_name = "";
    private String en_time = "";
    private String ex_station_id = "";
    private String ex_station_name = "";
    private String ex_time = "";
    /**
     * month is stored as its own value rather than derived from en_time, so the two can disagree
     * if they are set separately.
     */
    private String month = "";
    private String orderId = "";
    /**
     * The amount stays text, so any sum over records has to parse it first.
     */
    private String orderPay = "";
    private String travelTime = "";

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCar_plate() {
        return car_plate;
    }

    public void setCar_plate(String car_plate) {
        this.car_plate = car_plate;
    }

    public void setEn_station_id(String en_station_id) {
        this.en_station_id = en_station_id;
    }

    public String getEn_station_name() {
        return en_station_name;
    }

    public void setEn_station_name(String en_station_name) {
        this.en_station_name = en_station_name;
    }

    public String getEn_time() {
        return en_time;
    }

    public void setEn_time(String en_time) {
        this.en_time = en_time;
    }

    public void setEx_station_id(String ex_station_id) {
        this.ex_station_id = ex_station_id;
    }

    public String getEx_station_name() {
        return ex_station_name;
    }

    public void setEx_station_name(String ex_station_name) {
        this.ex_station_name = ex_station_name;
    }

    public void setEx_time(String ex_time) {
        this.ex_time = ex_time;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderPay() {
        return orderPay;
    }

    public void setOrderPay(String orderPay) {
        this.orderPay = orderPay;
    }

    public void setTravelTime(String travelTime) {
        this.travelTime = travelTime;
    }
}
