/*
 * Holds one tracking step as a time text and a message, both set once in the constructor and only
 * read afterwards.
 */
package com.evdevex.btc.bean;

/**
 * One step of a courier tracking.
 */
public class DeliverDetailsBean {

    private String time;
    private String msg;

    public DeliverDetailsBean(String time, String msg) {
        this.time = time;
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }
}
