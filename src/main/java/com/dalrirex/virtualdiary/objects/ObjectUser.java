/*
 * Realm-persisted user profile keyed by a string id. It holds login, contact and address fields, a
 * flag and an id for social sign-in, and a TypeUser code. The setters for user name, full name,
 * street and city swap each apostrophe for an acute accent before storing; the other setters store
 * their input as given. isPremium derives premium status from the stored code alone.
 */
package com.dalrirex.virtualdiary.objects;

import com.dalrirex.virtualdiary.enums.TypeUser;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ObjectUser extends RealmObject {
    @PrimaryKey
    private String iduser;
    private String userName;
    private String nameLastName;
    private String email;
    private String pass;
    private String phone;
    private String street;
    private String city;
    private String zipCode;
    private boolean loginFacebookGoogle;
    private String idFBOrGoogle;
    private int typeUser;

    public ObjectUser(){
        this.iduser = null;
        this.userName = null;
        this.nameLastName = null;
        this.email = null;
        this.pass = null;
        // Optional contact and address fields start as empty strings rather than null, unlike the
        // identity fields above.
        this.phone = "";
        this.street = "";
        this.city = "";
        this.zipCode = "";
        this.loginFacebookGoogle = false;
        this.idFBOrGoogle = "";
        // New users start as USER with code 1, so isPremium returns false until setTypeUser stores
        // another code.
        this.typeUser = TypeUser.USER.value();
    }

    public String getNameLastName() {
        return nameLastName;
    }

    public void setNameLastName(String nameLastName) {
        // Replaces every ' with ´, so "it's" is stored as "it´s"; a null argument throws
        // NullPointerException.
        this.nameLastName = nameLastName.replace("'", "´");
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isLoginFacebookGoogle() {
        return loginFacebookGoogle;
    }

    public void setLoginFacebookGoogle(boolean loginFacebookGoogle) {
        this.loginFacebookGoogle = loginFacebookGoogle;
    }

    public String getIduser() {
        return iduser;
    }

    public void setIduser(String iduser) {
        this.iduser = iduser;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        // Applies the same apostrophe swap, so a null street throws instead of being stored.
        this.street = street.replace("'", "´");
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city.replace("'", "´");
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The swap applies here too, and a null user name throws NullPointerException.
     */
    public void setUserName(String userName) { this.userName = userName.replace("'", "´");
    }

    public String getIdFBOrGoogle() {
        return idFBOrGoogle;
    }

    public void setIdFBOrGoogle(String idFBOrGoogle) {
        this.idFBOrGoogle = idFBOrGoogle;
    }

    public int getTypeUser() {
        return typeUser;
    }

    public void setTypeUser(int typeUser) {
        this.typeUser = typeUser;
    }

    public boolean isPremium(){
        // Any code other than 1 counts as premium, so both PREMIUM's 80 and an unexpected 0 return
        // true.
        return this.typeUser != TypeUser.USER.value();
    }
}
