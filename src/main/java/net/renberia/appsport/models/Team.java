/*
 * Identifies a team by id, name, club and category and records a followed flag that starts unset.
 */
package net.renberia.appsport.models;

public class Team {
    private int id;
    private String name;
    private int club_id;
    private int category_id;
    /**
     * Boxed so an unset state is null; setisFollowed autoboxes its argument, so after any call the
     * field is non-null and keeps the last value passed.
     */
    private Boolean isFollowed;

    public Team() {

    }

    public int getIDTeam() {
        return id;
    }

    public void setIDTeam(int id) {
        this.id = id;
    }

    public int getIDClub() {
        return club_id;
    }

    public void setIDClub(int club) {
        this.club_id = club;
    }

    public int getIDCategory() {
        return category_id;
    }

    public void setIDCategory(int category) {
        this.category_id = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getisFollowed() {
        // A team whose state was never set is not followed.
        return isFollowed != null && isFollowed;
    }

    public void setisFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }
}
