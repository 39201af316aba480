/*
 * Shows the settings screen as an expandable list with two groups: teams to follow, fetched from
 * the club API, and four notification kinds, each checked from the string sets kept in the default
 * SharedPreferences. onCreate loads those sets and, on first launch (no stored notification set),
 * stores default notification choices and subscribes to Firebase topics. onCreateView builds the
 * list data, attaches the adapter and wires the next button; the team group is filled later by the
 * API callback into a list the adapter already holds. The static rootView lets the static
 * refresh() reach the next button, so refresh only works once onCreateView has run.
 */
package net.renberia.appsport.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.adapters.ExpandableListAdapter;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Notification;
import net.renberia.appsport.models.Team;
import net.renberia.appsport.services.APICallback;

/**
 * Followed teams and notifications preferences class
 */
public class ParametersFragment extends Fragment {
    /**
     * Static so that refresh() can find the next button; it always points to the most recently
     * inflated view.
     */
    static private View rootView;
    private ExpandableListView expListView;
    private List<String> listDataHeader;
    /**
     * Created once per fragment instance and passed by reference to the adapter, which shows the
     * teams only after the API callback fills it.
     */
    private List<Team> listDataChildTeam = new ArrayList<>();
    private List<Notification> listDataChildNotification;
    private FragmentInteractionInterface mainActivity;
    private Set<String> teamsSelected;
    /**
     * A null result from preferences marks the first launch; afterwards it drives the checked
     * state of the notification rows.
     */
    private Set<String> notificationsSelected;
    private SharedPreferences myPrefs;
    private FrameLayout loader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read before the first-launch check so that subscribe_topic_info, reached through
        // initParameters, can subscribe to already followed teams.
        teamsSelected = myPrefs.getStringSet("teamsSelected",null);

        notificationsSelected = myPrefs.getStringSet("notificationsSelected",null);
        if(notificationsSelected == null) {
            initParameters();
        }
    }

    private void initParameters() {
        SharedPreferences.Editor myEditor = myPrefs.edit();

        // The set returned by getStringSet must not be modified in place, so it is copied; since
        // this runs only when the key is absent, the copy starts empty and ends up holding just
        // the three defaults.
        notificationsSelected = (new HashSet<>(myPrefs.getStringSet("notificationsSelected",new HashSet<String>())));

        // "notify_other" is not added, so "Autres évènements de match" starts unchecked on first
        // launch.
        notificationsSelected.add("notify_startend");
        notificationsSelected.add("notify_score");
        notificationsSelected.add("notify_info");
        myEditor.putStringSet("notificationsSelected",notificationsSelected);
        myEditor.apply();

        // Subscriptions happen only on this first-launch path, after the defaults are saved.
        subscribe_topic_info();
    }

    /**
     * Subscribing to the club info topic and to the selected teams' topics
     */
    private void subscribe_topic_info(){
        // getContext is overridden to return MainActivityMenu's context, so this check concerns
        // that context, not whether the fragment is attached.
        if (getContext() != null) {
            Properties properties = new AssetsPropertyReader(getContext()).getProperties("custom.properties");
            String IDClub = properties.getProperty("IDClub");
            // For example IDClub "12" gives the topic "notifications-12-info"; a team id "7" below
            // gives "notifications-7-team".
            FirebaseMessaging.getInstance().subscribeToTopic("notifications-"+IDClub+"-info");

            if (this.teamsSelected != null && this.teamsSelected.size() > 0) {
                for (String IDTeam:this.teamsSelected) {
                    FirebaseMessaging.getInstance().subscribeToTopic("notifications-"+IDTeam+"-team");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_parameters, container, false);
        // get the listview
        expListView = rootView.findViewById(R.id.AccordeonParams);
        loader = rootView.findViewById(R.id.loader);

        // preparing list data
        prepareListData();
        // Receives the same list objects built by prepareListData; the team list is still empty at
        // this point.
        ExpandableListAdapter listAdapter = new ExpandableListAdapter(getContext(), listDataHeader, listDataChildTeam, listDataChildNotification);

        // setting list adapter
        expListView.setAdapter(listAdapter);
        // On collapse others
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Kept across calls of this listener so only one group stays open: expanding group 1
            // while group 0 is open collapses group 0.
            int previousItem = ExpandableListView.INVALID_POSITION;

            @Override
            public void onGroupExpand(int groupPosition) {
                if(groupPosition != previousItem ) {
                    expListView.collapseGroup(previousItem);
                }
                previousItem = groupPosition;
            }
        });

        Button btnNext = rootView.findViewById(R.id.btnNext);
        //auto-validation
        teamsSelected = myPrefs.getStringSet("teamsSelected",null);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                //auto-validation
                teamsSelected = myPrefs.getStringSet("teamsSelected",null);

                // The selection is re-read just above because it is saved to preferences while
                // this screen stays open; the dialog and the move to the home screen only happen
                // with at least one team.
                if (teamsSelected.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Not cancelable, so "Fermer" is the only way out and always leads to the home
                    // fragment through the activity stored in onAttach.
                    builder.setMessage("A tout moment vous pouvez modifier ces paramétrages en revenant sur cette page depuis le menu.")
                            .setTitle("Paramétrages")
                            .setCancelable(false)
                            .setPositiveButton("Fermer",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            mainActivity.loadFragment(new HomeFragment(), "home");
                                        }
                                    });
                    builder.create().show();
                }
            }
        });

        //auto-validation
        if (teamsSelected == null || teamsSelected.size() == 0) {
            btnNext.setVisibility(View.VISIBLE);

            btnNext.setEnabled(false);
            btnNext.setAlpha(0.5f);
        }

        return rootView;
    }

    /**
     * Enable/Disable next button
     * @param teamsSelectedParent the currently selected teams
     */
    public static void refresh(Set<String> teamsSelectedParent){
        // Works on the static rootView, so it acts on the latest view created by any instance of
        // this fragment.
        Button btnNext = rootView.findViewById(R.id.btnNext);

        // An empty or null set dims the button to 0.5 alpha and disables it; a set such as {"7"}
        // enables it at full opacity.
        if(teamsSelectedParent == null || teamsSelectedParent.size() == 0){
            btnNext.setVisibility(View.VISIBLE);

            btnNext.setEnabled(false);
            btnNext.setAlpha(0.5f);
        }else{
            btnNext.setEnabled(true);
            btnNext.setAlpha(1);
        }
    }

    /**
     * Headers and notification rows are built synchronously, while teams arrive asynchronously;
     * header order makes group 0 the team list that onSuccess expands.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChildNotification = new ArrayList<>();
        loader.setVisibility(View.VISIBLE);
        // Adding header data
        listDataHeader.add("Equipes à suivre");
        listDataHeader.add("Notifications");

        //get club information
        Properties properties = new AssetsPropertyReader(getContext()).getProperties("custom.properties");
        // Integer.parseInt below throws NumberFormatException if IDClub is missing or not numeric.
        String IDClub = (properties.getProperty("IDClub"));
        // get API, call it and execute the call
        MyAPI.init(getActivity(), Team.class, "basic").getListTeamsClub(Integer.parseInt(IDClub))
                .enqueue(new APICallback<MyResponse<List<Team>>>(getContext(), null) {

            @Override
            public void onSuccess(MyResponse<List<Team>> response) {
                List<Team> teams = response.getData();
                boolean isFollowed;
                // The list outlives the view, so a recreated view must not get the teams twice.
                listDataChildTeam.clear();
                for (Team team : teams) {
                    // Team ids are compared as strings, so team 7 is marked followed when the
                    // stored set contains "7".
                    isFollowed = (teamsSelected != null && (teamsSelected.contains(String.valueOf(team.getIDTeam())))) ? true : false;
                    team.setisFollowed(isFollowed);
                    listDataChildTeam.add(team);
                }

                // Expands the team group, with animation, only after the data has arrived.
                if (expListView != null) {
                    //expand first by default
                    expListView.expandGroup(0, true);
                }
                loader.setVisibility(View.GONE);
            }

            @Override
            public void onFail(boolean serverError) {
                // The loader is hidden on failure too, so a failed call does not leave it
                // spinning.
                loader.setVisibility(View.GONE);
                super.onFail(serverError);
            }
        });

        // Row ids 0 to 3 follow the order shown; notificationsSelected is non-null here because
        // onCreate filled it on first launch.
        listDataChildNotification.add(new Notification(0,"Début / Fin de match",(notificationsSelected.size()>0 && notificationsSelected.contains("notify_startend")) ? true : false));
        listDataChildNotification.add(new Notification(1,"Evolution du score",(notificationsSelected.size()>0 && notificationsSelected.contains("notify_score")) ? true : false));
        listDataChildNotification.add(new Notification(2,"Autres évènements de match",(notificationsSelected.size()>0 && notificationsSelected.contains("notify_other")) ? true : false));
        listDataChildNotification.add(new Notification(3,"Informations communauté",(notificationsSelected.size()>0 && notificationsSelected.contains("notify_info")) ? true : false));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    /**
     * Every getContext call in this fragment, including the adapter, the API callback and the
     * property reader, uses MainActivityMenu's context.
     */
    @Override
    public Context getContext() {
        return MainActivityMenu.getContext();
    }
}
