package com.evdevex.btc.bean;

/**
 * A phone contact.
 */
public class ContactBean {

    private String name;
    private String phoneNum;

    /**
     * Holds a contact's name and phone number, fixed at construction since there are no setters.
     */
    public ContactBean(String name, String phoneNum) {
        this.name = name;
        this.phoneNum = phoneNum;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
