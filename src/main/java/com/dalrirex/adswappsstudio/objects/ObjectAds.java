/*
 * Plain data holder for one ad: its id, name, image, publish and expiry dates, url, a show
 * percent, and countries and hours kept in two forms, raw strings and lists. The string forms and
 * the list forms are set separately, and nothing here builds one from the other. So a caller that
 * reads the lists must fill them with the setters or the add methods.
 */
package com.dalrirex.adswappsstudio.objects;

import java.util.ArrayList;

/**
 * Object with the information of an ad
 */

public class ObjectAds {

    /**
     * Every string field starts null, so each getter returns null until its setter runs, and
     * callers must check for that.
     */
    private String idAdd=null,name=null,image=null, datePublish=null,dateExpire=null,url=null, countries=null, hoursAvaibles=null;
    /**
     * Both lists start empty rather than null, so the add methods work at once; the getters return
     * the live list, so changes made by a caller show up here.
     */
    private ArrayList<String> arrayCountries = new ArrayList<>();
    private ArrayList<String> arrayHours = new ArrayList<>();
    /**
     * Starts at zero; the setter accepts any int with no range check.
     */
    private int percentShowAd=0;


    public String getIdAdd() {
        return idAdd;
    }

    public void setIdAdd(String idAdd) {
        this.idAdd = idAdd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


    public String getDatePublish() {
        return datePublish;
    }

    public void setDatePublish(String datePublish) {
        this.datePublish = datePublish;
    }

    public String getDateExpire() {
        return dateExpire;
    }

    public void setDateExpire(String dateExpire) {
        this.dateExpire = dateExpire;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public ArrayList<String> getArrayCountries() {
        return arrayCountries;
    }

    /**
     * The passed list is stored by reference, so later addCountryToArray calls go into it, and
     * passing null makes those calls throw NullPointerException.
     */
    public void setArrayCountries(ArrayList<String> arrayCountries) {
        this.arrayCountries = arrayCountries;
    }

    public void addCountryToArray(String country){
        arrayCountries.add(country);
    }

    public ArrayList<String> getArrayHours() {
        return arrayHours;
    }

    public void setArrayHours(ArrayList<String> arrayHours) {
        this.arrayHours = arrayHours;
    }

    public void addHourToArray(String hour){
        arrayHours.add(hour);
    }

    public String getCountries() {
        return countries;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }

    public String getHoursAvaibles() {
        return hoursAvaibles;
    }

    public void setHoursAvaibles(String hoursAvaibles) {
        this.hoursAvaibles = hoursAvaibles;
    }

    public int getPercentShowAd() {
        return percentShowAd;
    }

    public void setPercentShowAd(int percentShowAd) {
        this.percentShowAd = percentShowAd;
    }
}
