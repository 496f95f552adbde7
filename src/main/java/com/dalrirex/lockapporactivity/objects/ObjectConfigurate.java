package com.dalrirex.lockapporactivity.objects;

/**
 * A row of the lock's settings: the id tells ConfiguratePasswordActivity what the row does, the
 * title and description are what the row shows.
 */
public class ObjectConfigurate {

    private int id;
    private String title;
    private String description;

    public ObjectConfigurate(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
