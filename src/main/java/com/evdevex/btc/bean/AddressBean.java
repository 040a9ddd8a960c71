/*
 * Carries one delivery address as plain fields with a getter and setter each, and being
 * Serializable it can travel in an Intent extra or a Bundle.
 */
package com.evdevex.btc.bean;

import java.io.Serializable;

/**
 * A delivery address of the member.
 */
public class AddressBean implements Serializable {

    /**
     * Every field starts as an empty string rather than null, so a field that was never set can be
     * shown or compared without a null check; only a setter given null can put null back.
     */
    private String addressid = "";
    private String provinceName = "";
    private String cityName = "";
    private String areaName = "";
    private String address = "";
    private String name = "";
    private String mobile = "";
    private String postcode = "";
    private String is_default = "";

    public String getAddressid() {
        return addressid;
    }

    public void setAddressid(String addressid) {
        this.addressid = addressid;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
