/*
 * Carries one match event (its ids, type name, player, comment, reaction counters, image and
 * display hints), mostly as read-only values. Only applause, sweet words and name have setters,
 * and the timestamp stays a raw string until getDate parses it on demand.
 */
package net.renberia.appsport.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Event {

    private int id;

    private int team_id;

    private int manager_id;

    private int match_id;

    private int event_type_id;

    private String event_name;

    private String time;

    private String player;

    private String comment;

    private int like_counter;

    private int not_like_counter;

    private int applause;

    private  int sweet_words;

    private String path_image;

    private boolean has_image;

    private String event_key_name;

    private int highlighted;

    private int add_point;

    private int info_temps;

    private String chrono;

    private String picto;

    private int background_color;

    public String getPathImage(){return path_image;}

    public boolean getHasImage() {
        return has_image;
    }

    public int getIDEvent(){
        return id;
    }

    public int getIDTeam(){
        return team_id;
    }

    /**
     * Parses time with the pattern year-month-day hour:minute:second; if the text does not match,
     * the stack trace is printed and null is returned, so callers must handle a null date.
     */
    public Date getDate(){
        Date date=null;

        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared between threads.
        DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        try {
            date = dformat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public String getPlayer(){
        return player;
    }

    public String getComment(){
        return comment;
    }

    public int getLikeCounter(){
        return like_counter;
    }

    public int getNotLikeCounter(){
        return not_like_counter;
    }

    public int getApplause(){
        return applause;
    }

    public void setApplause(int applause){
        this.applause = applause;
    }

    public int getSweetWords(){
        return sweet_words;
    }

    public void setSweetWords(int sweetWords){
        this.sweet_words = sweetWords;
    }

    public String getName(){
        return event_name;
    }

    public void setName(String eventname){
        this.event_name = eventname;
    }

    public String getKeyName() {
        return event_key_name;
    }

    public int getBackground_color() {
        return background_color;
    }

    public int getInfo_temps() {
        return info_temps;
    }

    /**
     * Only the stored value 1 counts as highlighted; 0 or any other number, such as 2, gives
     * false.
     */
    public boolean isHighlighted() {
        return highlighted == 1;
    }

    public String getChrono() {
        return chrono;
    }
}
