/*
 * Declares paired getters and setters for one note record, each realmGet$ method matched by a
 * realmSet$ method of the same type.
 */
package io.realm;

public interface ObjectNotesRealmProxyInterface {
    public String realmGet$idNote();
    public int realmGet$color();
    public String realmGet$title();
    /**
     * The note body is exposed in two String forms, HTML and serialized, each with its own getter
     * and setter.
     */
    public String realmGet$contentAsHtml();
    public String realmGet$contentAsSerialized();
    public String realmGet$datePublish();
    public int realmGet$highlighted();
    public void realmSet$idNote(String value);
    public void realmSet$color(int value);
    public void realmSet$title(String value);
    public void realmSet$contentAsHtml(String value);
    public void realmSet$contentAsSerialized(String value);
    public void realmSet$datePublish(String value);
    public void realmSet$highlighted(int value);
}
