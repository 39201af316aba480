/*
 * Holds a push type's id and display name, both fixed at construction, and whether the user
 * follows it, which is the only value that can change afterwards.
 */
package net.renberia.appsport.models;

/**
 * A type of push the user can follow in the settings.
 */
public class Notification {

    private int id;

    private String name;

    private boolean isFollowed;

    public Notification(int id, String name, boolean isFollowed) {
        this.id = id;
        this.name = name;
        this.isFollowed = isFollowed;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getisFollowed() {
        return isFollowed;
    }

    public void setisFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }
}
