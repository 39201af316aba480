/*
 * Records one released version of an application for a platform and sport: current and minimum
 * version strings, update URL and a delivery date string that getDeliveryDate parses on demand.
 * Versions are kept as plain strings and nothing here compares them.
 */
package net.renberia.appsport.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Versionning {

    private int id;

    private int sport_id;

    private String application;

    private String plateform;

    private String current_version;

    /**
     * Stored beside current_version with its own getter and setter; the two are never checked
     * against each other.
     */
    private String min_version;

    private String url_update;

    private String delivery_date;

    public Versionning() {

    }

    public int getIDVersion(){
        return id;
    }

    public void setIDVersion(int id){
        this.id = id;
    }

    public int getIDSport(){
        return sport_id;
    }

    public void setIDSport(int id){
        this.sport_id = id;
    }

    public String getApplication(){
        return application;
    }

    public void setApplication(String appli){
        this.application = appli;
    }

    public String getPlateform(){
        return plateform;
    }

    public void setPlateform(String plate){
        this.plateform = plate;
    }

    public String getCurrent_version(){
        return current_version;
    }

    public void setCurrent_version(String version){
        this.current_version = version;
    }

    /**
     * Parses delivery_date as year-month-day hour:minute:second; a mismatch prints the stack trace
     * and returns null instead of throwing.
     */
    public Date getDeliveryDate(){
        Date date=null;
        DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);

        try {
            date = dformat.parse(this.delivery_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public String getUrl_update(){
        return url_update;
    }

    public void setUrl_update(String url){
        this.url_update = url;
    }

    public String getMin_version() {
        return min_version;
    }

    public void setMin_version(String min_version) {
        this.min_version = min_version;
    }
}
