/*
 * Holds one menu entry: the title shown, the oid answered on choice and an untyped extra object
 * that the chooser must cast back, all fixed at construction.
 */
package com.evdevex.btc.bean;

/**
 * An entry of the list menu: its text, the oid it answers with and an object it carries.
 */
public class ItemMenuChooseBean {

    private String title;
    private String oid;
    private Object extraObject;

    public ItemMenuChooseBean(String title, String oid, Object extraObject) {
        this.title = title;
        this.oid = oid;
        this.extraObject = extraObject;
    }

    public String getTitle() {
        return title;
    }

    public String getOid() {
        return oid;
    }

    public Object getExtraObject() {
        return extraObject;
    }
}
