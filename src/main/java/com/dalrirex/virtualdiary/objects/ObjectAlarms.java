/*
 * Realm-persisted reminder alarm with an integer primary key, an hour, minute, day and month, a
 * title and text, a preformatted time string and an active flag. The no-argument constructor,
 * which Realm needs, sets every field to zero, null or false. Callers fill the fields through the
 * setters before saving.
 */
package com.dalrirex.virtualdiary.objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ObjectAlarms extends RealmObject {

    /**
     * Must be unique among stored alarms; every new object starts at 0, so each alarm needs its
     * own id set before it is saved.
     */
    @PrimaryKey
    private int idAlarm;
    private int hour;
    private int minute;
    private int day;
    private int month;
    private String reminderText;
    private String reminderTitle;
    /**
     * Kept beside hour and minute as a ready-made display string; nothing here keeps the two in
     * step.
     */
    private String hourAlarmString;
    private boolean active;

    public ObjectAlarms() {
        idAlarm = 0;
        hour = 0;
        minute = 0;
        day = 0;
        month = 0;
        hourAlarmString = null;
        reminderText = null;
        reminderTitle = null;
        // New alarms start inactive until setActive(true) is called.
        active = false;
    }

    public int getIdAlarm() {
        return idAlarm;
    }

    public void setIdAlarm(int idAlarm) {
        this.idAlarm = idAlarm;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public String getReminderText() {
        return reminderText;
    }

    public void setReminderText(String reminderText) {
        this.reminderText = reminderText;
    }

    public String getReminderTitle() {
        return reminderTitle;
    }

    public void setReminderTitle(String reminderTitle) {
        this.reminderTitle = reminderTitle;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getHourAlarmString() {
        return hourAlarmString;
    }

    public void setHourAlarmString(String hourAlarmString) {
        this.hourAlarmString = hourAlarmString;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
