/*
 * Describes a club sponsor with its name, link, image, display flags and an active period whose
 * start and end are stored as strings. getStartDate and getEndDate each parse their own string on
 * demand, so either may come back null while the other succeeds.
 */
package net.renberia.appsport.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Sponsor {

    private int id;

    private int club_id;

    private int team_id;

    private String name;

    private String url;

    private String path_image;

    private boolean show_ad;

    private boolean defaut;

    private String start_date;

    private String end_date;

    private int counter;

    private int is_active;

    private String diffusion_type;

    public Sponsor() {

    }

    public int getIDSponsors() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getIDClub() {
        return club_id;
    }

    public void setIDClub(int club) {
        this.club_id = club;
    }

    /**
     * The title accessors read and write the name field.
     */
    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getPathImage() {
        return path_image;
    }

    /**
     * showAdd and setShow_add share the show_ad flag, just as isDefaut and setDefaut share defaut.
     */
    public boolean showAdd() {
        return show_ad;
    }

    public void setDefaut(boolean defaut) {
        this.defaut = defaut;
    }

    public boolean isDefaut() {
        return defaut;
    }

    public void setShow_add(boolean show) {
        this.show_ad = show;
    }

    /**
     * Parses as year-month-day hour:minute:second; a mismatch prints the stack trace and returns
     * null.
     */
    public Date getStartDate() {
        Date date = null;
        DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);

        try {
            date = dformat.parse(this.start_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public Date getEndDate() {
        Date date = null;
        DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);

        try {
            date = dformat.parse(this.end_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
}
