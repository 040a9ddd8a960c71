/*
 * Stores one server point as a row of a local table through xUtils DbUtils, keyed by flagId, with
 * a type code and coordinates kept as text.
 */
package com.evdevex.btc.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A station or point from the server (table of the location database, one row per flagId).
 */
public class LocationBean {

    /**
     * flagId is the primary key and is never generated, so it must be set before saving, and a
     * repeated flagId maps to the existing row.
     */
    @Id
    @NoAutoIncrement
    private String flagId = "";
    private int locationType = 0;
    private String longitude = "";
    private String latitude = "";

    public String getFlagId() {
        return flagId;
    }

    public void setFlagId(String flagId) {
        this.flagId = flagId;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
