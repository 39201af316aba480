/*
 * Holds one news item for a club (title, text, image path, like and dislike counters and an
 * optional team) with setters for most fields and a date string that getDate parses on demand. The
 * has_image flag can only be read, never set, through this class.
 */
package net.renberia.appsport.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class News {

    public static final String NEWS_ERR_IMG = "not_found";

    private int id;

    private int club_id;

    private String title;

    private String comment;

    private String path_image;

    private String date;

    private int like_counter;

    private int not_like_counter;

    /**
     * Team id is kept as a String while club_id is an int, so its getter and setter pass text, not
     * a number.
     */
    private String team_id;

    private String team_name;

    private boolean has_image;

    public News() {

    }

    public int getIDNews() {
        return id;
    }

    public void setIDNews(int id) {
        this.id = id;
    }

    public int getIDClub() {
        return club_id;
    }

    public void setIDClub(int club) {
        this.club_id = club;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPathImage() {
        return path_image;
    }

    public void setPathImage(String pathimage) {
        this.path_image = pathimage;
    }

    /**
     * Parses the stored date string as year-month-day hour:minute:second; a mismatch prints the
     * stack trace and returns null rather than throwing.
     */
    public Date getDate() {
        Date date = null;
        DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);

        try {
            date = dformat.parse(this.date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public int getLikeCounter() {
        return like_counter;
    }

    public void setLikeCounter(int like) {
        this.like_counter = like;
    }

    public int getNotLikeCounter() {
        return not_like_counter;
    }

    public void setNotLikeCounter(int notlike) {
        this.not_like_counter = notlike;
    }

    public String getTeamId() {
        return team_id;
    }

    public void setTeamId(String team) {
        this.team_id = team;
    }

    public String getTeamName() {
        return team_name;
    }

    public void setTeamName(String team) {
        this.team_name = team;
    }

    /**
     * Reports the has_image flag as stored; it is independent of whether path_image holds a value.
     */
    public boolean hasImage() {
        return has_image;
    }
}
