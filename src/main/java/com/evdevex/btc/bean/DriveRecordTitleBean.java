/*
 * Pairs a tab's label with the car id it filters on; both are set once in the constructor and only
 * read afterwards.
 */
package com.evdevex.btc.bean;

/**
 * A tab of the drive records: the car plate (or all records) and the car id ("0" for all).
 */
public class DriveRecordTitleBean {

    private String title;
    private String carId;

    public DriveRecordTitleBean(String title, String carId) {
        this.title = title;
        this.carId = carId;
    }

    public String getTitle() {
        return title;
    }

    public String getCarId() {
        return carId;
    }
}
