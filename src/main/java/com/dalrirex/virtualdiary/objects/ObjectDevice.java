/*
 * Serializable record of one registered device, holding a string id, a UUID, a model name, a
 * last-access date string and an int allowed marker. Because it is Serializable,
 * ObjectCheckDevices can write a list of these into a Parcel.
 */
package com.dalrirex.virtualdiary.objects;

import java.io.Serializable;

public class ObjectDevice implements Serializable{
    private String id;
    private String UUID;
    private String model;
    private String dateAccess;
    private int allowed;

    /**
     * Every field starts as null or 0, so a device has no identity until its setters are called.
     */
    public ObjectDevice(){
        id = null;
        UUID = null;
        model = null;
        dateAccess = null;
        allowed = 0;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getAllowed() {
        return allowed;
    }

    public void setAllowed(int allowed) {
        this.allowed = allowed;
    }

    public String getDateAccess() {
        return dateAccess;
    }

    public void setDateAccess(String dateAccess) {
        this.dateAccess = dateAccess;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
