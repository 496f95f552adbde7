/*
 * Premium subscription durations, each carrying a lowercase string label returned by value().
 */
package com.dalrirex.virtualdiary.enums;

public enum DurationPremium {
    MONTHLY("monthly"),
    YEARLY("year");

    private String value;

    DurationPremium(String value){
        this.value = value;
    }

    public String value(){
        return this.value;
    }
}
