/*
 * Describes one match between two teams, each side kept as a parallel set of team id, team name,
 * club id, club name and club logo, plus scores, a second score pair, status, follower count,
 * duration and its events. Every field has a plain getter and setter with no checks, except
 * getDate, which joins the separate date and hour strings and parses them into one Date.
 */
package net.renberia.appsport.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Match {

    private int id;
    private int manager_id;
    private String date;
    private String hour;
    private String type_of_match;

    /**
     * Fields ending in 1 describe the first side and those ending in 2 the second; a score, club
     * or logo read for one side must use the matching suffix.
     */
    private int team_id_1;
    private String team_1;
    private int club_id_team_1;
    private String club_name_team_1;
    private String club_logo_team_1;

    private int team_id_2;
    private String team_2;
    private int club_id_team_2;
    private String club_name_team_2;
    private String club_logo_team_2;

    /**
     * Kept apart from manager_id; the two ids are set independently and nothing here ties them
     * together.
     */
    private int team_manager;

    private int score_team_1;
    private int score_team_2;

    private int match_status_id;
    private int follower;

    private int duration;

    private int prolongation;
    /**
     * Second score pair alongside score_team_1 and score_team_2, stored and returned as given with
     * no link to the main score.
     */
    private int tab_score_team_1;
    private int tab_score_team_2;

    private Event[] events;

    private String category_name;

    public int getIDMatch(){
        return id;
    }

    public void setIDMatch(int match){
        this.id = match;
    }

    public int getIDManager(){
        return manager_id;
    }

    public void setIDManager(int id){
        this.manager_id = id;
    }

    /**
     * Joins date and hour with a space and parses the result as year-month-day hour:minute:second,
     * so hour must include seconds; an hour without seconds, a missing field (concatenated as the
     * text "null"), or any other mismatch prints the stack trace and returns null.
     */
    public Date getDate(){
        Date date=null;

        // A formatter is built per call because SimpleDateFormat is not thread-safe and must not
        // be shared.
        DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        try {
            date = dformat.parse(this.date + " " + this.hour);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String getTypeOfMatch() {
        return type_of_match;
    }

    public void setTypeOfMatch(String type_of_match) {
        this.type_of_match = type_of_match;
    }

    public int getIDTeam1(){
        return team_id_1;
    }

    public void setIDTeam1(int idteam) {
        this.team_id_1 = idteam;
    }

    public String getTeam1(){
        return team_1;
    }

    public void setTeam1(String teamname) {
        this.team_1 = teamname;
    }

    public int getIDClubTeam1(){
        return club_id_team_1;
    }

    public void setIDClubTeam1(int id){
        this.club_id_team_1 = id;
    }

    public String getClubTeam1(){
        return club_name_team_1;
    }

    public void setClubTeam1(String clubname){
        this.club_name_team_1 = clubname;
    }

    public String getLogoClubTeam1(){
        return club_logo_team_1;
    }

    public void setLogoClubTeam1(String logoclub){
        this.club_logo_team_1 = logoclub;
    }

    public int getIDTeam2(){
        return team_id_2;
    }

    public void setIDTeam2(int idteam) {
        this.team_id_2 = idteam;
    }

    public String getTeam2(){
        return team_2;
    }

    public void setTeam2(String teamname) {
        this.team_2 = teamname;
    }

    public int getIDClubTeam2(){
        return club_id_team_2;
    }

    public void setIDClubTeam2(int id){
        this.club_id_team_2 = id;
    }

    public String getClubTeam2(){
        return club_name_team_2;
    }

    public void setClubTeam2(String clubname){
        this.club_name_team_2 = clubname;
    }

    public String getLogoClubTeam2(){
        return club_logo_team_2;
    }

    public void setLogoClubTeam2(String logoclub){
        this.club_logo_team_2 = logoclub;
    }

    public int getMyTeamManager(){
        return team_manager;
    }

    public void setMyTeamManager(int id){
        this.team_manager = id;
    }

    public int getScoreTeam1(){
        return score_team_1;
    }

    public void setScoreTeam1(int score){
        this.score_team_1 = score;
    }

    public int getScoreTeam2(){
        return score_team_2;
    }

    public void setScoreTeam2(int score){
        this.score_team_2 = score;
    }

    public int getIDStatusMatch(){
        return match_status_id;
    }

    public void setIDStatusMatch(int id){
        this.match_status_id = id;
    }

    public int getFollowers() {
        return follower;}

    public void setFollowers(int followers){
        this.follower = followers;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    public String getCategoryName(){
        return category_name;
    }

    public void setCategoryName(String categoryname){
        this.category_name = categoryname;
    }

    /**
     * Returns the stored array itself, and setEvents stores the caller's array, so changing an
     * element through either reference changes this match too.
     */
    public Event[] getEvents(){
        return events;
    }

    public void setEvents(Event[] events) {
        this.events = events;
    }

    public int getProlongation() {
        return prolongation;
    }

    public void setProlongation(int prolongation) {
        this.prolongation = prolongation;
    }

    public int getTab_score_team_1() {
        return tab_score_team_1;
    }

    public void setTab_score_team_1(int tab_score_team_1) {
        this.tab_score_team_1 = tab_score_team_1;
    }

    public int getTab_score_team_2() {
        return tab_score_team_2;
    }

    public void setTab_score_team_2(int tab_score_team_2) {
        this.tab_score_team_2 = tab_score_team_2;
    }
}
