/*
 * User types pairing an integer code with a display label; ObjectUser stores the code and treats
 * anything but 1 as premium.
 */
package com.dalrirex.virtualdiary.enums;

public enum TypeUser {
    USER(1, "User"),
    PREMIUM(80, "Premium");

    private int value;
    private String typeBuyed;

    TypeUser(int value, String typeBuyed){
        this.value = value;
        this.typeBuyed = typeBuyed;
    }

    public int value(){
        return this.value;
    }

    public String typeBuyedText(){
        return this.typeBuyed;
    }
}
