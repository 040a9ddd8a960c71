/*
 * Holds the same point fields as LocationBean in a table of its own, keyed the same way, plus
 * three pieces of per-point state that a checking loop updates between passes.
 */
package com.evdevex.btc.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A LocationBean with the state of the check loop: times seen in its field, reported, inside its field.
 */
public class LocationBeanCache {

    @Id
    @NoAutoIncrement
    private String flagId = "";
    private int locationType = 0;
    /**
     * The coordinates are text, so any distance check has to parse them first.
     */
    private String longitude = "";
    private String latitude = "";
    /**
     * recordTimes starts at 0 and both flags start false, so a newly built entry carries no
     * history until the loop sets them.
     */
    private int recordTimes = 0;
    private boolean reportSuccess = false;
    private boolean infield = false;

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

    public int getRecordTimes() {
        return recordTimes;
    }

    public void setRecordTimes(int recordTimes) {
        this.recordTimes = recordTimes;
    }

    public boolean isReportSuccess() {
        return reportSuccess;
    }

    public void setReportSuccess(boolean reportSuccess) {
        this.reportSuccess = reportSuccess;
    }

    public boolean isInfield() {
        return infield;
    }

    public void setInfield(boolean infield) {
        this.infield = infield;
    }
}
