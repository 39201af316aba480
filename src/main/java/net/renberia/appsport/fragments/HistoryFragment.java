/*
 * Shows past matches for the teams saved under "teamsSelected" in the default shared preferences.
 * onCreateView calls reload, which joins the team ids with commas, shows the loader and sends a
 * history request. When the request succeeds, a HomeHistoryAdapter is built from the response and
 * handed to loadDatainRecycler. That method sizes the list to fit every row and sends row taps to
 * the attached activity, which opens a LiveFragment. mainActivity is set in onAttach only when the
 * context implements FragmentInteractionInterface, and it is cleared in onDetach.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import net.renberia.appsport.adapters.HomeHistoryAdapter;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.APICallback;

public class HistoryFragment extends Fragment {

    private FragmentInteractionInterface mainActivity;
    private RecyclerView historyRecyclerView;
    /**
     * Replaced with a new HomeHistoryAdapter on each successful response. It is cast to
     * HomeAdapter when installed, so whatever is stored here must be a HomeAdapter.
     */
    public RecyclerView.Adapter mAdapterHistory;

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the request from the saved team selection and prepares historyRecyclerView. The list
     * is filled later, in the callback, not in this method.
     */
    private void reload(final View rootView){
        APIServices matchService = MyAPI.init(getActivity(), Match.class, "basic");
        Set<String> teamsSelected = PreferenceManager.getDefaultSharedPreferences(getActivity()).getStringSet("teamsSelected", new HashSet<>());
        String teams = "";
        for (String team : teamsSelected) {
            teams += team;
            teams += ",";
        }
        // Drops the trailing comma, e.g. {"4","9"} gives "4,9," then "4,9". The check keeps
        // substring from being called with -1 when no team is selected.
        if (!teams.isEmpty()) {
            teams = teams.substring(0, teams.length() - 1);
        }

        historyRecyclerView = rootView.findViewById(R.id.matchs_history);

        rootView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        // The context given to APICallback comes from the overridden getContext below. The click
        // listener passed with it hides the loader whenever it is called.
        matchService.getMatchsHistory(teams).enqueue(new APICallback<MyResponse<List<Match>>>(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rootView.findViewById(R.id.loader).setVisibility(View.GONE);
            }
        }) {
            @Override
            public void onSuccess(final MyResponse<List<Match>> data) {
                // The screen may have been left before the answer came.
                if (getView() == null) return;
                // The adapter is built only after the view check above, so a response that arrives
                // after the user has left the screen changes nothing.
                mAdapterHistory = new HomeHistoryAdapter(data.getData());
                loadDatainRecycler(historyRecyclerView,(HomeAdapter) mAdapterHistory);
                rootView.findViewById(R.id.loader).setVisibility(View.GONE);
            }
        });

        // The fixed size and layout manager are set as part of the same reload call that sends the
        // request, not in the callback.
        historyRecyclerView.setHasFixedSize(true);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        reload(rootView);
        return rootView;
    }

    @Override
    public Context getContext() {
        // Returns the context held by MainActivityMenu instead of the fragment's host. Callers of
        // getContext here, including the APICallback above, get that context whether or not this
        // fragment is attached.
        return MainActivityMenu.getContext();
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
     * Installs the adapter, gives the list a fixed height for all of its rows, and adds the tap
     * handler. Scrolling is left to the enclosing layout.
     */
    private void loadDatainRecycler(RecyclerView mRecyclerView, final HomeAdapter mAdapter){
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int ITEM_HEIGHT = 110;

        // The height is 110 dp per row, converted to pixels. For example, 3 matches at a density
        // of 2.0 give 330 dp, which is 660 px. A result with no matches gives a height of 0.
        params.height= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ITEM_HEIGHT*mAdapter.getItemCount()), getResources().getDisplayMetrics());
        mRecyclerView.setLayoutParams(params);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getApplicationContext(), mRecyclerView ,new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's own dataset, so the tapped row maps straight to
                // its Match.
                Match match = mAdapter.getmDataset().get(position);
                // The match id is turned into a String by concatenating it with "". The status is
                // passed along unchanged.
                mainActivity.loadFragment(LiveFragment.newInstance(""+match.getIDMatch(), match.getIDStatusMatch()), "live");
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

}
