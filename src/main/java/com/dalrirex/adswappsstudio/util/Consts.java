package com.dalrirex.adswappsstudio.util;

/**
 * Durations are in milliseconds, so 20000 means 20 seconds.
 */
public class Consts {


    //Percent to show ads of dalrirex
    public static final int PERCENT_SHOW_ADS_WAPPS = 10;

    //Duration in miliseconds of a wapps ad
    public static final int MILISECONS_DURATION_AD_WAPPS = 20000;
}
