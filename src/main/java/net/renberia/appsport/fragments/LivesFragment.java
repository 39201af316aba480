/*
 * Shows the matches that are live now for the teams saved in default shared preferences, and opens
 * a match's live screen when its row is tapped. onCreateView finds the loader and calls reload.
 * reload joins the saved team ids into a comma list and asks the API for live matches; on success
 * it builds a HomeLiveAdapter, sizes the recycler to fit its rows and starts a one-second rebind
 * timer, which onDestroyView cancels. refresh repeats the request and hands the new data to the
 * existing adapter, so it needs an earlier successful reload. An empty result shows a dialog whose
 * only button goes back to the home fragment.
 */
package net.renberia.appsport.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.RecyclerItemClickListener;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.adapters.HomeAdapter;
import net.renberia.appsport.adapters.HomeLiveAdapter;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.APICallback;

public class LivesFragment extends Fragment {

    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach; both
     * the dialog button and row taps use it to swap fragments.
     */
    private FragmentInteractionInterface mainActivity;

    private RecyclerView liveRecyclerView;
    /**
     * Replaced on each successful reload; the timer rebinds it and refresh casts it to
     * HomeLiveAdapter.
     */
    public RecyclerView.Adapter mAdapterLive;

    private SharedPreferences myPrefs;
    private Set<String> teamsSelected;
    /**
     * One handler both posts the rebind timer and lets onDestroyView clear every pending post.
     */
    private final Handler timerHandler = new Handler();
    private View loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs loader to be found already, which onCreateView does before calling this.
     */
    private void reload(View view){
        final APIServices apiServices = MyAPI.init(getActivity(), Match.class, "basic");

        loader.setVisibility(View.VISIBLE);
        myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        teamsSelected = myPrefs.getStringSet("teamsSelected", new HashSet<String>());
        // Joins the set with commas and then drops the last one, e.g. {"12","7"} gives "12,7," and
        // then "12,7"; set order is not fixed. An empty set stays "" and skips the trim.
        String currentTeamsSelected = "";
        for (String team : teamsSelected){
            currentTeamsSelected+=team;
            currentTeamsSelected+=",";
        }
        if (!currentTeamsSelected.isEmpty()) {
            currentTeamsSelected = currentTeamsSelected.substring(0, currentTeamsSelected.length()-1);
        }
        // enqueue runs the request in the background, so the recycler view lookup below completes
        // before onSuccess uses it.
        apiServices.getMatchsLives(currentTeamsSelected).enqueue(new APICallback<MyResponse<List<Match>>>(getContext(), null) {
            @Override
            public void onSuccess(MyResponse<List<Match>> data) {
                // The screen may have been left before the answer came.
                if (getView() == null) return;
                List<Match> match_list = data.getData();
                // An empty list still builds the adapter and starts the timer below.
                if(match_list.size() == 0){
                    showAlert();
                }

                mAdapterLive = new HomeLiveAdapter(match_list);
                // Any exception from the cast or the loading is printed and swallowed, so the
                // timer still starts and the loader is still hidden.
                try {
                    loadDatainRecycler(liveRecyclerView, (HomeAdapter) mAdapterLive);

                }catch (Exception e){
                    e.printStackTrace();
                }

                // Every successful reload starts a repeating runnable that rebinds all rows once per
                // second, until the view is destroyed.
                Runnable timerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mAdapterLive.notifyDataSetChanged();
                        timerHandler.postDelayed(this, 1000);
                    }
                };
                timerHandler.postDelayed(timerRunnable, 1000);
                loader.setVisibility(View.GONE);

            }
            @Override
            public void onFail(boolean serverError) {
                // Hides the loader before APICallback's shared failure handling runs.
                loader.setVisibility(View.GONE);
                super.onFail(serverError);
            }
        });

        liveRecyclerView = view.findViewById(R.id.matchs_live);
        // The height is set explicitly in loadDatainRecycler instead of following the contents.
        liveRecyclerView.setHasFixedSize(true);
        liveRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


    }

    /**
     * The dialog cannot be cancelled, so the user must press OK, which replaces this screen with
     * HomeFragment through the host.
     */
    private void showAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Actuellement, il n'y a aucun match en cours.")
                .setTitle("Live")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mainActivity.loadFragment(new HomeFragment(),"home" );                    }

                });
        builder.create().show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lives, container, false);
        loader = view.findViewById(R.id.loader);
        reload(view);
        return view;
    }

    /**
     * Attaches the adapter and sizes the recycler to hold all rows, with nested scrolling off so
     * it does not scroll on its own inside its parent.
     */
    private void loadDatainRecycler(RecyclerView recyclerView, final HomeAdapter mAdapter) {
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The height is 110 dp per row, converted to pixels, e.g. 3 rows give 330 dp, which is 660
        // px at a density of 2.0; zero rows give zero height.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mAdapter.getItemCount() * 110, getResources().getDisplayMetrics());
        recyclerView.setLayoutParams(params);


        // Each call adds another touch listener; a tap reads the match at that position from the
        // adapter's data.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity().getApplicationContext(), recyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {

                        Match match = mAdapter.getmDataset().get(position);
                        // The match id becomes a string by concatenation and is passed with its
                        // status to LiveFragment, which is shown under the tag "live".
                        mainActivity.loadFragment(LiveFragment.newInstance(match.getIDMatch()+"", match.getIDStatusMatch()), "live");

                    }

                    @Override public void onLongItemClick(View view, int position) {

                    }
                })
        );

    }

    /**
     * Builds the same team list and request as reload, but has no loader, no dialog, no failure
     * override and no timer; mAdapterLive must already hold a HomeLiveAdapter from a successful
     * reload, or the call on it fails.
     */
    public void refresh(){
        final APIServices apiServices = MyAPI.init(getActivity(), Match.class, "basic");

        myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        teamsSelected = myPrefs.getStringSet("teamsSelected", new HashSet<String>());
        String currentTeamsSelected = "";
        for (String team : teamsSelected){
            currentTeamsSelected+=team;
            currentTeamsSelected+=",";
        }
        if (!currentTeamsSelected.isEmpty()) {
            currentTeamsSelected = currentTeamsSelected.substring(0, currentTeamsSelected.length()-1);
        }
        apiServices.getMatchsLives(currentTeamsSelected).enqueue(new APICallback<MyResponse<List<Match>>>(getContext(), null) {
            @Override
            public void onSuccess(MyResponse<List<Match>> data) {
                ((HomeLiveAdapter)mAdapterLive).refresh(data.getData());
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending post, which stops the one-second rebind loop.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public Context getContext() {
        return MainActivityMenu.getContext();
    }
}
