/*
 * Parcelable result of a device check with four parts: a maximum allowed device count, the user's
 * registered device count, a premium marker stored as an int, and a list of ObjectDevice entries.
 * The Parcel constructor reads the three ints and then the list in the same order that
 * writeToParcel writes them, so the two methods must change together.
 */
package com.dalrirex.virtualdiary.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ObjectCheckDevices implements Parcelable{
    private int maxDevicesAllowed;
    private int totalMyDevices;
    private int imPremium;
    private ArrayList<ObjectDevice> arrayUuids;

    public ObjectCheckDevices(){
        maxDevicesAllowed = 0;
        totalMyDevices = 0;
        imPremium = 0;
        // Starts as an empty list rather than null so that addUUIDToArray can append at once.
        arrayUuids = new ArrayList<>();
    }

    protected ObjectCheckDevices(Parcel in) {
        maxDevicesAllowed = in.readInt();
        totalMyDevices = in.readInt();
        imPremium = in.readInt();
        // Reads back the list that writeList stored last; each ObjectDevice entry comes back
        // through Java serialization.
        arrayUuids = in.readArrayList(null);
    }

    public static final Creator<ObjectCheckDevices> CREATOR = new Creator<ObjectCheckDevices>() {
        @Override
        public ObjectCheckDevices createFromParcel(Parcel in) {
            return new ObjectCheckDevices(in);
        }

        @Override
        public ObjectCheckDevices[] newArray(int size) {
            return new ObjectCheckDevices[size];
        }
    };

    public int getMaxDevicesAllowed() {
        return maxDevicesAllowed;
    }

    public void setMaxDevicesAllowed(int maxDevicesAllowed) {
        this.maxDevicesAllowed = maxDevicesAllowed;
    }

    public int getTotalMyDevices() {
        return totalMyDevices;
    }

    public void setTotalMyDevices(int totalMyDevices) {
        this.totalMyDevices = totalMyDevices;
    }

    public int getImPremium() {
        return imPremium;
    }

    public void setImPremium(int imPremium) {
        this.imPremium = imPremium;
    }

    public ArrayList<ObjectDevice> getArrayUuids() {
        return arrayUuids;
    }

    public void setArrayUuids(ArrayList<ObjectDevice> arrayUuids) {
        this.arrayUuids = arrayUuids;
    }

    /**
     * Appends to whatever list is current; this throws NullPointerException if setArrayUuids
     * stored null.
     */
    public void addUUIDToArray(ObjectDevice uuid){
        this.arrayUuids.add(uuid);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(maxDevicesAllowed);
        parcel.writeInt(totalMyDevices);
        parcel.writeInt(imPremium);
        parcel.writeList(arrayUuids);
    }
}
