/*
 * Declares the read and write accessors for one alarm record, pairing each realmGet$ method with a
 * realmSet$ method of the same value type.
 */
package io.realm;

public interface ObjectAlarmsRealmProxyInterface {
    public int realmGet$idAlarm();
    public String realmGet$reminderText();
    public int realmGet$day();
    public int realmGet$hour();
    public int realmGet$minute();
    public int realmGet$month();
    public String realmGet$reminderTitle();
    public boolean realmGet$active();
    /**
     * The time appears both as int hour and minute and as this String, and nothing in the
     * interface keeps the two consistent.
     */
    public String realmGet$hourAlarmString();
    /**
     * The setters follow the getters' order and types, so a new field needs both a realmGet$ and a
     * realmSet$ declaration.
     */
    public void realmSet$idAlarm(int value);
    public void realmSet$reminderText(String value);
    public void realmSet$day(int value);
    public void realmSet$hour(int value);
    public void realmSet$minute(int value);
    public void realmSet$month(int value);
    public void realmSet$reminderTitle(String value);
    public void realmSet$active(boolean value);
    public void realmSet$hourAlarmString(String value);
}
