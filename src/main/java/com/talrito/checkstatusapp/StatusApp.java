/*
 * Holds one app's status as parsed from the server: lock and maintenance flags, version number,
 * version date text and whether the update is required. Every field starts at a default (not
 * locked, not in maintenance, version -1, no date, not required), and DownloadManager only
 * overwrites the ones the reply supplies.
 */
package com.talrito.checkstatusapp;

/**
 *
 * Status of an application
 *
 */
public class StatusApp {


    /**
     * Null unless the id constructor or setIdApp supplies one.
     */
    private String idApp = null;

    /**
     * Blocked on the server
     */
    private boolean locked = false;
    /**
     * In maintenance
     */
    private boolean inMaintenance = false;

    /*
        App version
     */
    private int version = -1;
    /*
        Date version
     */
    private String dateVersion = null;

    /*
        Required update version
     */
    private boolean isRequired = false;


    /**
     * Both constructors set the same defaults as the field initializers.
     */
    public StatusApp(){
        idApp = null;
        locked = false;
        inMaintenance = false;
        version = -1;
        dateVersion = null;
        isRequired = false;
    }

    public StatusApp(String idApp){
        this.idApp = idApp;
        locked = false;
        inMaintenance = false;
        version = -1;
        dateVersion = null;
        isRequired = false;
    }

    public String getIdApp() {
        return idApp;
    }

    public void setIdApp(String idApp) {
        this.idApp = idApp;
    }

    public boolean isInMaintenance() {
        return inMaintenance;
    }

    public void setInMaintenance(boolean inMaintenance) {
        this.inMaintenance = inMaintenance;
    }

    /**
     * -1 means no version was read; CheckStatusApp only asks for an update when this exceeds the
     * app's versionCode.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
