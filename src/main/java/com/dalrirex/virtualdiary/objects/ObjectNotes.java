/*
 * Realm-persisted diary note keyed by a string id. It holds a title, the body both as HTML and as
 * a serialized string, a publish date string, an int highlight marker and an ARGB color int. The
 * constructor supplies the defaults: null strings, a highlight of 0 and white.
 */
package com.dalrirex.virtualdiary.objects;

import android.graphics.Color;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ObjectNotes extends RealmObject {

    @PrimaryKey
    private String idNote;
    private String title;
    /**
     * Both body forms are set separately, and nothing here keeps them in step.
     */
    private String contentAsHtml;
    private String contentAsSerialized;
    private String datePublish;
    private int highlighted;
    private int color;

    public ObjectNotes() {
        idNote = null;
        title = null;
        contentAsHtml = null;
        contentAsSerialized = null;
        datePublish = null;
        highlighted = 0;
        // Color.WHITE is an opaque white ARGB int, so new notes stay white until setColor changes
        // them.
        color = Color.WHITE;
    }

    public String getIdNote() {
        return idNote;
    }

    public void setIdNote(String idNote) {
        this.idNote = idNote;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentAsHtml() {
        return contentAsHtml;
    }

    public void setContentAsHtml(String contentAsHtml) {
        this.contentAsHtml = contentAsHtml;
    }

    public String getContentAsSerialized() {
        return contentAsSerialized;
    }

    public void setContentAsSerialized(String contentAsSerialized) {
        this.contentAsSerialized = contentAsSerialized;
    }

    public String getDatePublish() {
        return datePublish;
    }

    public void setDatePublish(String datePublish) {
        this.datePublish = datePublish;
    }

    public int getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(int highlighted) {
        this.highlighted = highlighted;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
