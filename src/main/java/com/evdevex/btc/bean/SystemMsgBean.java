/*
 * Stores one push message as a row of a local table with title, time, content, target user and a
 * read flag, and being Serializable it can ride in an Intent extra or a Bundle.
 */
package com.evdevex.btc.bean;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * A received push message; userId is the member it is for, or "all".
 */
public class SystemMsgBean implements Serializable {

    @Id
    private int objectId = 0;
    private String msgTitle = "";
    private String msgTime = "";
    private String msgContent = "";
    private String userId = "";
    private boolean readed = false;

    public int getObjectId() {
        return objectId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }
}
