/*
 * Holds one address as the invoice address list shows it, with the same address text fields as
 * AddressBean plus a selected flag for marking an entry, and unlike AddressBean it is not
 * Serializable.
 */
package com.evdevex.btc.bean;

/**
 * A delivery address in the invoice address choice, with whether it is the chosen one.
 */
public class AddressInvoiceBean {

    /**
     * The key is spelled addressId here but addressid in AddressBean, which matters to anything
     * that matches fields by exact name when moving data between the two.
     */
    private String addressId = "";
    private String provinceName = "";
    private String cityName = "";
    private String areaName = "";
    private String address = "";
    private String name = "";
    private String mobile = "";
    private String postcode = "";
    /**
     * Starts false; nothing in this class keeps only one entry selected, so whoever sets it must
     * clear the others.
     */
    private boolean selected = false;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
