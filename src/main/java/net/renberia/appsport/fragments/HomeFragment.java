/*
 * Builds the home screen: up to two news cards and three collapsible lists of live, coming and
 * past matches for the teams saved in the default shared preferences. onCreateView shows the
 * loader and starts two independent requests, setNews and buildAccordeon. They share the
 * finishedLoading flag: whichever callback ends first only sets the flag, and the second one hides
 * the loader. buildAccordeon sorts the matches by status into the three lists and opens one of
 * them. A header tap either shows a dialog when its list is empty or calls setActiveList, which
 * closes every list and toggles the chosen one with the expand and collapse animations.
 */
package net.renberia.appsport.fragments;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.RecyclerItemClickListener;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.adapters.HomeAdapter;
import net.renberia.appsport.adapters.HomeComingAdapter;
import net.renberia.appsport.adapters.HomeHistoryAdapter;
import net.renberia.appsport.adapters.HomeLiveAdapter;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.models.News;
import net.renberia.appsport.services.APICallback;

public class HomeFragment extends Fragment {

    private RecyclerView listLives;
    private RecyclerView listComing;
    private RecyclerView listHistory;
    private FragmentInteractionInterface mainActivity;
    /**
     * Read in onCreateView. loadDatainRecycler uses it to turn the per-row dp height into pixels.
     */
    private DisplayMetrics metrics;
    private FrameLayout loader;
    /**
     * Handshake between the two requests. It is false until one of them has finished, whether that
     * request succeeded or failed.
     */
    private boolean finishedLoading;
    private SharedPreferences myPrefs;
    private Set<String> teamsSelected;
    private View rootView;
    /**
     * Loaded from the custom.properties asset on the first setNews call and reused afterwards.
     */
    private Properties properties;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Reset for each new view, so the loader on a recreated view also waits for both requests.
        finishedLoading = false;
        myPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        loader = rootView.findViewById(R.id.loader);
        listLives = rootView.findViewById(R.id.listLives);
        listComing = rootView.findViewById(R.id.listComing);
        listHistory = rootView.findViewById(R.id.listHistory);

        loader.setVisibility(View.VISIBLE);
        setNews();
        // Assigned before buildAccordeon sends its request, so the metrics are set before any
        // response can reach loadDatainRecycler.
        metrics = getResources().getDisplayMetrics();
        buildAccordeon();

        rootView.findViewById(R.id.liveLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter stays null until buildAccordeon's callback runs. A tap before the
                // data arrives, or when there are no live matches, shows the dialog instead of
                // opening an empty list.
                if(listLives.getAdapter() == null || listLives.getAdapter().getItemCount() == 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Actuellement, il n'y a aucun match en cours.").setTitle("Live").setNeutralButton("OK", null);
                    builder.create().show();
                } else {
                    setActiveList(listLives, rootView.findViewById(R.id.arrow_live));
                }

            }
        });

        rootView.findViewById(R.id.liveComing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the live header, applied to the list of coming matches.
                if(listComing.getAdapter() == null || listComing.getAdapter().getItemCount() == 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Actuellement, il n'y a aucun match de programmé.").setTitle("Prochains matchs").setNeutralButton("OK", null);
                    builder.create().show();
                } else {
                    setActiveList(listComing, rootView.findViewById(R.id.arrow_coming));
                }

            }
        });

        rootView.findViewById(R.id.liveHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule again, applied to the list of past matches.
                if(listHistory.getAdapter() == null || listHistory.getAdapter().getItemCount() == 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Actuellement, il n'y a aucun match dans historique.").setTitle("Derniers matchs").setNeutralButton("OK", null);
                    builder.create().show();
                } else {
                    setActiveList(listHistory, rootView.findViewById(R.id.arrow_history));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Fetches the news and fills the two cards. The loader is settled through the shared
     * finishedLoading flag.
     */
    private void setNews(){
        // recover IDClub
        if(properties == null){
            AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(getActivity().getApplicationContext());
            properties = assetsPropertyReader.getProperties("custom.properties");
        }
        // If IDClub is missing, getProperty returns null, and Integer.parseInt(null) throws
        // NumberFormatException, as it does for any non-numeric value.
        int IDClub = Integer.parseInt(properties.getProperty("IDClub"));
        // Every id gets a comma after it, so {"4","9"} produces "4,9,".
        StringBuilder teamIDs = new StringBuilder();
        teamsSelected = myPrefs.getStringSet("teamsSelected", new HashSet<>());
        for (String team : teamsSelected) {
            teamIDs.append(team).append(",");
        }

        APIServices newsService = MyAPI.init(getContext(), News.class, "basic");
        newsService.getListNotifications(IDClub, 2, teamIDs.toString()).enqueue(new APICallback<MyResponse<List<News>>>(MainActivityMenu.getContext(), null) {
            @Override
            public void onSuccess(final MyResponse<List<News>> data) {
                // The background colours for the first and second card when a news item has no
                // image.
                String[] colors = {"#16a085", "#c0392b"};
                // Kept in a final local so the click listeners below can still read the items
                // after onSuccess has returned.
                final ArrayList<News> finalNews = (ArrayList<News>) data.getData();

                // With at least one item, the news block is shown and card one is filled. With
                // none, the whole block is hidden.
                if (finalNews.size() >= 1) {
                    rootView.findViewById(R.id.newsParent).setVisibility(View.VISIBLE);

                    rootView.findViewById(R.id.news1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommunityFragmentDetails communityFragmentDetails = new CommunityFragmentDetails();
                            communityFragmentDetails.setNews(finalNews.get(0));
                            mainActivity.loadFragment(communityFragmentDetails, "community");
                        }
                    });
                    ImageView image = rootView.findViewById(R.id.image_news);
                    if(finalNews.get(0).hasImage()) {
                        // A path equal to "not_found", ignoring case, shows the local drawable
                        // without any network load. Any other path is loaded by Picasso with the
                        // spinner showing, and a failed load falls back to the same drawable. Both
                        // Picasso callbacks hide the spinner.
                        if (finalNews.get(0).getPathImage().equalsIgnoreCase("not_found")) {
                            image.setImageResource(R.drawable.not_found);
                        } else {
                            final ProgressBar progress = rootView.findViewById(R.id.progress);
                            progress.setVisibility(View.VISIBLE);
                            Picasso.with(MainActivityMenu.getContext()).load(finalNews.get(0).getPathImage()).error(R.drawable.not_found).into(image, new Callback() {

                                @Override
                                public void onSuccess() {
                                    progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progress.setVisibility(View.GONE);
                                }

                            });
                        }
                    }else{
                        image.setBackgroundColor(Color.parseColor(colors[0]));
                    }
                    ((TextView) rootView.findViewById(R.id.text_team_news)).setText(finalNews.get(0).getTeamName());
                    ((TextView) rootView.findViewById(R.id.text_title_news)).setText(finalNews.get(0).getTitle());
                    ((TextView) rootView.findViewById(R.id.text_title_date)).setText((new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE)).format(finalNews.get(0).getDate()));
                } else {
                    rootView.findViewById(R.id.newsParent).setVisibility(View.GONE);
                }

                // The second card is filled only when at least two items came back.
                if (finalNews.size() >= 2) {
                    rootView.findViewById(R.id.newsParent).setVisibility(View.VISIBLE);

                    rootView.findViewById(R.id.news2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommunityFragmentDetails communityFragmentDetails = new CommunityFragmentDetails();
                            communityFragmentDetails.setNews(finalNews.get(1));
                            mainActivity.loadFragment(communityFragmentDetails, "community");
                        }
                    });
                    ImageView image = rootView.findViewById(R.id.image_news2);
                    if(finalNews.get(1).hasImage()){
                        if(finalNews.get(1).getPathImage().equalsIgnoreCase("not_found")) {
                            image.setImageResource(R.drawable.not_found);
                        }else{
                            final ProgressBar progress = rootView.findViewById(R.id.progress2);
                            progress.setVisibility(View.VISIBLE);
                            Picasso.with(MainActivityMenu.getContext()).load(finalNews.get(1).getPathImage()).error(R.drawable.not_found).into(image, new Callback() {

                                @Override
                                public void onSuccess() {
                                    progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progress.setVisibility(View.GONE);
                                }

                            });
                        }
                    }else{
                        image.setBackgroundColor(Color.parseColor(colors[1]));
                    }

                    ((TextView) rootView.findViewById(R.id.text_team_news2)).setText(finalNews.get(1).getTeamName());
                    ((TextView) rootView.findViewById(R.id.text_title_news2)).setText(finalNews.get(1).getTitle());
                    ((TextView) rootView.findViewById(R.id.text_title_date2)).setText((new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE)).format(finalNews.get(1).getDate()));
                }

                // Whichever of setNews and buildAccordeon ends first only sets the flag, and the
                // later one hides the loader. For example, if the news arrives first the flag
                // becomes true, and the loader disappears when the match callback runs.
                if(finishedLoading) {
                    loader.setVisibility(View.GONE);
                } else {
                    finishedLoading = true;
                }

            }

            @Override
            public void onFail(boolean promptToRetry) {
                // A failure counts as finished too. Without this, the loader would stay visible
                // whenever either request fails.
                if(finishedLoading) {
                    loader.setVisibility(View.GONE);
                } else {
                    finishedLoading = true;
                }
                // The flag is updated before the base class handles the failure.
                super.onFail(promptToRetry);
            }

        });
    }

    /**
     * Requests the home matches for the selected teams, splits them into the three lists, sizes
     * each list, and opens one. It also settles the shared loader flag.
     */
    private void buildAccordeon(){
        APIServices matchService = MyAPI.init(getActivity(), Match.class, "basic");
        myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        teamsSelected = myPrefs.getStringSet("teamsSelected", new HashSet<>());
        StringBuilder teams = new StringBuilder();
        for (String team : teamsSelected) {
            teams.append(team).append(",");
        }
        // Removes the trailing comma; the check keeps substring from being called with -1 when no
        // team is selected.
        if (teams.length() > 0) {
            // For example, "4,9," becomes "4,9".
            teams = new StringBuilder(teams.substring(0, teams.length() - 1));
        }
        matchService.getMatchsHome(teams.toString()).enqueue(new APICallback<MyResponse<List<Match>>>(getContext(), null) {
            @Override
            public void onSuccess(final MyResponse<List<Match>> data) {
                List<Match> historyMatches = new ArrayList<>();
                List<Match> liveMatches = new ArrayList<>();
                List<Match> comingMatches = new ArrayList<>();

                for (Match match : data.getData()) {
                    // Status 1 goes to the coming list, 2 to the live list and 3 to the history
                    // list. Matches with any other status appear in no list.
                    switch (match.getIDStatusMatch()) {
                        case 1:
                            comingMatches.add(match);
                            break;
                        case 2:
                            liveMatches.add(match);
                            break;
                        case 3:
                            historyMatches.add(match);
                            break;
                        default:
                            break;
                    }
                }

                // Each list gets its adapter and a height of 110 dp per row before the layout
                // manager is set. An empty group gives its list a height of 0.
                loadDatainRecycler(listLives, new HomeLiveAdapter(liveMatches));

                listLives.setHasFixedSize(true);
                listLives.setNestedScrollingEnabled(false);
                listLives.setLayoutManager(new LinearLayoutManager(getActivity()));


                loadDatainRecycler(listComing, new HomeComingAdapter(comingMatches));

                listComing.setHasFixedSize(true);
                listComing.setNestedScrollingEnabled(false);
                listComing.setLayoutManager(new LinearLayoutManager(getActivity()));


                loadDatainRecycler(listHistory, new HomeHistoryAdapter(historyMatches));

                listHistory.setHasFixedSize(true);
                listHistory.setNestedScrollingEnabled(false);
                listHistory.setLayoutManager(new LinearLayoutManager(getActivity()));

                // Opens live if there are live matches, otherwise coming if there are any,
                // otherwise history. For example, 0 live and 2 coming matches open the coming
                // list. With every group empty, history is chosen and expands to a height of 0.
                if (!liveMatches.isEmpty()) {
                    setActiveList(listLives, rootView.findViewById(R.id.arrow_live));
                } else if (liveMatches.isEmpty() && !comingMatches.isEmpty()) {
                    setActiveList(listComing, rootView.findViewById(R.id.arrow_coming));
                } else {
                    setActiveList(listHistory, rootView.findViewById(R.id.arrow_history));
                }

                // The match half of the loader handshake described in setNews.
                if(finishedLoading) {
                    loader.setVisibility(View.GONE);
                } else {
                    finishedLoading = true;
                }
            }

            @Override
            public void onFail(boolean promptToRetry) {
                if(finishedLoading) {
                    loader.setVisibility(View.GONE);
                } else {
                    finishedLoading = true;
                }
                super.onFail(promptToRetry);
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
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    /**
     * Installs the adapter and fixes the list's height to its row count times 110 dp, converted
     * with metrics. It also adds the tap handler.
     */
    private void loadDatainRecycler(RecyclerView mRecyclerView, final HomeAdapter mAdapter){
        mRecyclerView.setAdapter(mAdapter);

        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int ITEM_HEIGHT = 110;
        // For example, 4 rows at a density of 3.0 give 440 dp, which is 1320 px.
        params.height= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ITEM_HEIGHT*mAdapter.getItemCount()), metrics);
        mRecyclerView.setLayoutParams(params);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext() ,mRecyclerView ,new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // A negative position is rejected, so get() is never called with a negative index.
                if(position < 0) return;

                Match match = mAdapter.getmDataset().get(position);
                // Only live (2) and finished (3) matches open a LiveFragment. Taps on coming
                // matches do nothing.
                if(match.getIDStatusMatch() == 2 || match.getIDStatusMatch() == 3) {
                    mainActivity.loadFragment(LiveFragment.newInstance("" + match.getIDMatch(), match.getIDStatusMatch()), "live");
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    /**
     * Acts as a toggle. Every list is animated closed and every arrow is reset to the open icon.
     * Then the chosen list is expanded if it is currently closed.
     */
    private void setActiveList(RecyclerView list, ImageView arrow){
        if(getContext() == null) return; // user has moved to another fragment

        // The chosen list is collapsed as well. Its getHeight below still returns the height from
        // the last layout pass, so that read decides whether the list was already open.
        collapse(listLives, 500, 0);
        collapse(listComing, 500, 0);
        collapse(listHistory, 500, 0);

        int ITEM_HEIGHT = 110;

        // The height of one row in pixels. For example, 110 dp at a density of 2.0 is 220 px.
        final float itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT, getContext().getResources().getDisplayMetrics());

        ((ImageView) rootView.findViewById(R.id.arrow_live)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.open));
        ((ImageView) rootView.findViewById(R.id.arrow_coming)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.open));
        ((ImageView) rootView.findViewById(R.id.arrow_history)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.open));

        // A closed list expands to its row count times the row height, for example 3 rows of 220
        // px give 660 px, and its arrow switches to the close icon. An open list stays collapsed
        // and keeps the open icon.
        if(list.getHeight() == 0) {
            expand(list, 500, (int) (itemHeight * list.getAdapter().getItemCount()));
            arrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.close));
        } else {
            collapse(list, 500, 0);
        }

    }

    /**
     * Makes the view visible, then animates its height from the current value to targetHeight with
     * deceleration.
     */
    public static void expand(final View v, int duration, int targetHeight) {
        int prevHeight  = v.getHeight();
        v.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The new height is written to the layout params on every frame. requestLayout is
                // what makes each frame's value take effect.
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }
    /**
     * Animates the height down to targetHeight but leaves visibility unchanged, so a collapsed
     * list stays VISIBLE at height 0.
     */
    public static void collapse(final View v, int duration, int targetHeight) {
        int prevHeight  = v.getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

}
