/*
 * Backs a two-group expandable settings list: group 0 shows teams and group 1 shows notification
 * kinds, each child drawn as a switch. Flipping a switch updates the model object, rewrites the
 * matching string set in the default shared preferences, and subscribes or unsubscribes Firebase
 * Cloud Messaging topics named "notifications-<id>-<kind>". The two sets act on each other: a team
 * change covers every notification kind currently saved, and a notification change covers every
 * team held in the teamsSelected field. After a team change the parameters fragment is refreshed
 * with the new team set.
 */
package net.renberia.appsport.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.R;
import net.renberia.appsport.fragments.ParametersFragment;
import net.renberia.appsport.models.Notification;
import net.renberia.appsport.models.Team;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "ExpandableListAdapter";

    private Context _context;
    /**
     * Titles of the groups; getGroupCount uses its size, but only positions 0 and 1 ever get
     * children, so any further header shows as an empty group.
     */
    private List<String> _listDataHeader;
    private List<Team> _listDataChildTeams;
    private List<Notification> _listDataChildNotifications;

    private SharedPreferences myPrefs;
    /**
     * Cached team IDs, read once in the constructor and replaced on each team toggle; the
     * notification helpers loop over this field rather than re-reading preferences.
     */
    private Set<String> teamsSelected;
    /**
     * Assigned here and after each notification toggle, but the team subscription helpers read the
     * notification set straight from preferences instead.
     */
    private Set<String> notificationsSelected;


    public ExpandableListAdapter(
            Context context,
            List<String> listDataHeader,
            List<Team> listDataChildTeams,
            List<Notification> listDataChildNotifications
    ) {

        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChildTeams = listDataChildTeams;
        this._listDataChildNotifications = listDataChildNotifications;

        // Preferences
        myPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
        // With a null default both fields stay null until the first toggle of their kind, which is
        // why the topic loops check teamsSelected for null.
        teamsSelected = myPrefs.getStringSet("teamsSelected", null);
        notificationsSelected = myPrefs.getStringSet("notificationsSelected", null);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root layout parameters from the row XML are not
            // applied, unlike the group rows.
            convertView = inflater.inflate(R.layout.list_item, null);
        }

        // Only groups 0 and 1 are bound; a row for any other group is returned as inflated, with
        // no text or listener set.
        if (groupPosition == 0) {

            Switch toggle = convertView.findViewById(R.id.lblListItem);
            final Team team = (Team) getChild(groupPosition, childPosition);
            toggle.setText(team.getName());

            // Clearing the listener before setChecked keeps a recycled row from firing the
            // previous item's listener with the new item's state, which would change subscriptions
            // for the wrong team.
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(team.getisFollowed());
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The model is updated first so that a later rebind of this row shows the new
                    // state.
                    team.setisFollowed(isChecked);
                    updateTeamParameters(team.getIDTeam(),isChecked);
                }
            });

        } else if (groupPosition == 1) {

            Switch toggle = convertView.findViewById(R.id.lblListItem);
            final Notification notification = (Notification) getChild(groupPosition, childPosition);
            toggle.setText(notification.getName());
            // Same listener reset as for team rows, so rebinding a recycled switch does not
            // subscribe or unsubscribe a notification kind.
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(notification.getisFollowed());
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    notification.setisFollowed(isChecked);
                    updateNotificationParameters(notification.getId(),isChecked);
                }
            });

        }

        return convertView;

    }

    private void updateTeamParameters(int idTeam, boolean add){

        SharedPreferences.Editor editor = myPrefs.edit();

        // Récupération de la liste des team
        Set<String> teamsSelectedString = new HashSet<String>(myPrefs.getStringSet("teamsSelected", new HashSet<String>()));

        if(add) {

            // IDs are stored as strings, so team 12 is saved as "12" and removed by the same
            // string.
            teamsSelectedString.add(String.valueOf(idTeam));

            // Subscribe topics notifications
            subscribe_topics_for_team(idTeam);

        } else {

            teamsSelectedString.remove(String.valueOf(idTeam));

            // UnSubscribe topics notifications
            unsubscribe_topics_for_team(idTeam);

        }

        // Updating the cache lets later notification toggles include or drop this team.
        teamsSelected = teamsSelectedString;
        editor.putStringSet("teamsSelected", teamsSelectedString);

        // On valid les changements
        editor.commit();

        // Refresh list
        ParametersFragment.refresh(teamsSelected);

    }

    /**
     * Subscribes one team to one topic per notification kind already saved. For example, with
     * "notify_score" and "notify_info" saved, team 7 gets "notifications-7-score" and
     * "notifications-7-team"; note that the info kind uses the "team" suffix.
     */
    private void subscribe_topics_for_team(int idTeam){

        Set<String> notificationsSelectedString = new HashSet<String>(myPrefs.getStringSet("notificationsSelected", null));

        // With no kinds saved, the team gets no topics.
        if ( notificationsSelectedString.size() > 0) {

            if (notificationsSelectedString.contains("notify_startend")) {
                // subscribe topic: notifications-[IDTeam]-startend
                FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + idTeam + "-startend");
                Log.d(TAG, "Subcribe to topic: notifications-" + idTeam + "-startend");
            }

            if (notificationsSelectedString.contains("notify_score")) {
                // subscribe topic: notifications-[IDTeam]-score
                FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + idTeam + "-score");
                Log.d(TAG, "Subcribe to topic: notifications-" + idTeam + "-score");
            }

            if (notificationsSelectedString.contains("notify_other")) {
                // subscribe topic: notifications-[IDTeam]-other
                FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + idTeam + "-other");
                Log.d(TAG, "Subcribe to topic: notifications-" + idTeam + "-other");
            }

            if (notificationsSelectedString.contains("notify_info")) {
                // subscribe topic: notifications-[IDTeam]-team
                FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + idTeam + "-team");
                Log.d(TAG, "Subcribe to topic: notifications-" + idTeam + "-team");
            }

        }

    }

    /**
     * Mirror of the subscribe path: drops this team's topic for each notification kind still
     * saved, using the same kind-to-suffix mapping.
     */
    private void unsubscribe_topics_for_team(int idTeam){

        Set<String> notificationsSelectedString = new HashSet<String>(myPrefs.getStringSet("notificationsSelected", null));

        if ( notificationsSelectedString.size() > 0) {

            if (notificationsSelectedString.contains("notify_startend")) {
                // unsubscribe topic: notifications-[IDTeam]-startend
                FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + idTeam + "-startend");
                Log.d(TAG, "Unsubcribe to topic: notifications-" + idTeam + "-startend");
            }

            if (notificationsSelectedString.contains("notify_score")) {
                // unsubscribe topic: notifications-[IDTeam]-score
                FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + idTeam + "-score");
                Log.d(TAG, "Unsubcribe to topic: notifications-" + idTeam + "-score");
            }

            if (notificationsSelectedString.contains("notify_other")) {
                // unsubscribe topic: notifications-[IDTeam]-other
                FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + idTeam + "-other");
                Log.d(TAG, "Unsubcribe to topic: notifications-" + idTeam + "-other");
            }

            if (notificationsSelectedString.contains("notify_info")) {
                // unsubscribe topic: notifications-[IDTeam]-team
                FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + idTeam + "-team");
                Log.d(TAG, "Unsubcribe to topic: notifications-" + idTeam + "-team");
            }
        }

    }

    /**
     * Subscribes every cached team to one kind. For example, teams {"3", "5"} with topic "score"
     * give "notifications-3-score" and "notifications-5-score"; with no cached teams nothing is
     * subscribed.
     */
    private void subscribe_topic(String topic){

        // Ajout pour une notification globale (concernant toutes les équipes)
        if ( teamsSelected != null && teamsSelected.size() > 0) {

            for (String idTeam : teamsSelected ) {

                FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + idTeam + "-"+topic);
                Log.d(TAG, "Subcribe to topic: notifications-" + idTeam + "-"+topic);

            }

        }

    }

    /**
     * Mirror of subscribe_topic over the same cached teams, so a team added after the last cache
     * update is not covered.
     */
    private void unsubscribe_topic(String topic){

        // Supression pour une notification globale (concernant toutes les équipes)
        if ( teamsSelected != null && teamsSelected.size() > 0) {

            for (String idTeam : teamsSelected ) {

                FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + idTeam + "-"+topic);
                Log.d(TAG, "Unsubcribe to topic: notifications-" + idTeam + "-"+topic);

            }

        }

    }

    /**
     * The info kind has two parts: a club-wide topic whose id comes from the IDClub key of the
     * custom.properties asset, and a per-team "team" topic for each cached team. Nothing happens
     * when the context is null.
     */
    private void subscribe_topic_info(){

        // Ajout topic général
        if ( _context != null) {

            Properties p = new AssetsPropertyReader(_context).getProperties("custom.properties");

            String IDClub = p.getProperty("IDClub");
            FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + IDClub + "-" + "info");
            Log.d(TAG, "Subcribe to topic: notifications-" + IDClub + "-" + "info");

            // Ajout pour une notification incluant toutes les équipes
            if (teamsSelected != null && teamsSelected.size() > 0) {

                for (String idTeam : teamsSelected) {
                    FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + idTeam + "-team");
                    Log.d(TAG, "Subcribe to topic: notifications-" + idTeam + "-team");
                }

            }
        }

    }

    /**
     * The club-wide topic is removed even when no teams are cached; only the per-team removals
     * depend on teamsSelected.
     */
    private void unsubscribe_topic_info(){

        if ( _context != null) {

            // Suppression dans tous les cas du topic général
            Properties p = new AssetsPropertyReader(_context).getProperties("custom.properties");

            String IDClub = p.getProperty("IDClub");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + IDClub + "-" + "info");
            Log.d(TAG, "Unsubcribe to topic: notifications-" + IDClub + "-" + "info");

            // Suppression pour une notification incluant toutes les équipes
            if (teamsSelected != null && teamsSelected.size() > 0) {

                for (String idTeam : teamsSelected) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("notifications-" + idTeam + "-team");
                    Log.d(TAG, "Unsubcribe to topic: notifications-" + idTeam + "-team");
                }

            }
        }

    }

    /**
     * Maps a notification id to a stored key and topic suffix: 0 is startend, 1 is score, 2 is
     * other, and 3 is info, which goes through the club-wide helpers. Any other id changes no
     * topics but still rewrites the stored set unchanged.
     */
    private void updateNotificationParameters(int id, boolean add){

        SharedPreferences.Editor editor = myPrefs.edit();

        // Récupération de la liste des notifications
        Set<String> notificationsSelectedString = new HashSet<String>(myPrefs.getStringSet("notificationsSelected", new HashSet<String>()));

        if(add) {
            switch(id) {
                case 0:
                    notificationsSelectedString.add("notify_startend");
                    // subscribe to topics
                    subscribe_topic("startend");
                    break;
                case 1:
                    notificationsSelectedString.add("notify_score");
                    // subscribe to topics
                    subscribe_topic("score");
                    break;
                case 2:
                    notificationsSelectedString.add("notify_other");
                    // subscribe to topics
                    subscribe_topic("other");
                    break;
                case 3:
                    notificationsSelectedString.add("notify_info");
                    // subscribe to topics
                    subscribe_topic_info();
                    break;
                default:
                    break;
            }

        } else {
            switch(id) {
                case 0:
                    notificationsSelectedString.remove("notify_startend");
                    // unsubscribe to topics
                    unsubscribe_topic("startend");
                    break;
                case 1:
                    notificationsSelectedString.remove("notify_score");
                    // unsubscribe to topics
                    unsubscribe_topic("score");
                    break;
                case 2:
                    notificationsSelectedString.remove("notify_other");
                    // unsubscribe to topics
                    unsubscribe_topic("other");
                    break;
                case 3:
                    notificationsSelectedString.remove("notify_info");
                    // unsubscribe to topics
                    unsubscribe_topic_info();
                    break;
                default:
                    break;
            }

        }

        // Unlike the team path, no fragment refresh follows a notification change.
        notificationsSelected = notificationsSelectedString;
        editor.putStringSet("notificationsSelected", notificationsSelectedString);

        // On valid les changements
        editor.commit();

    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child counts come from the two fixed lists; every other group reports zero.
        if(groupPosition == 0){
            return this._listDataChildTeams.size();
        } else if(groupPosition == 1){
            return this._listDataChildNotifications.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Other groups return null, which is harmless because getChildView binds only groups 0 and
        // 1.
        if(groupPosition == 0){
            return this._listDataChildTeams.get(childPosition);
        } else if(groupPosition == 1){
            return this._listDataChildNotifications.get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as IDs, which fits hasStableIds returning false below.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent without attaching, so the root keeps its layout
            // parameters and the list view adds it itself.
            convertView = inflater.inflate(R.layout.list_group, parent, false);
        }

        TextView lblListHeader = convertView
                .findViewById(R.id.lblListHeader);
        // The header text is bolded in code, on top of whatever the layout sets.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable so the list passes clicks on them.
        return true;
    }

}
