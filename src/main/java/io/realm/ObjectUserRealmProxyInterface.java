/*
 * Declares paired getters and setters for one user record, covering identity, login and address
 * fields, with each realmGet$ method matched by a realmSet$ method of the same type.
 */
package io.realm;

public interface ObjectUserRealmProxyInterface {
    public String realmGet$iduser();
    public int realmGet$typeUser();
    public String realmGet$userName();
    public String realmGet$email();
    public String realmGet$idFBOrGoogle();
    /**
     * The boolean sign-in flag is separate from the String id in idFBOrGoogle, and the interface
     * does not tie the two together.
     */
    public boolean realmGet$loginFacebookGoogle();
    public String realmGet$pass();
    public String realmGet$city();
    public String realmGet$nameLastName();
    public String realmGet$zipCode();
    public String realmGet$phone();
    public String realmGet$street();
    /**
     * The setters repeat the getters' order and types, so a changed field type must change in both
     * places.
     */
    public void realmSet$iduser(String value);
    public void realmSet$typeUser(int value);
    public void realmSet$userName(String value);
    public void realmSet$email(String value);
    public void realmSet$idFBOrGoogle(String value);
    public void realmSet$loginFacebookGoogle(boolean value);
    public void realmSet$pass(String value);
    public void realmSet$city(String value);
    public void realmSet$nameLastName(String value);
    public void realmSet$zipCode(String value);
    public void realmSet$phone(String value);
    public void realmSet$street(String value);
}
