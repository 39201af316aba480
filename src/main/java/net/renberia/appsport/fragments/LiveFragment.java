/*
 * Shows one match: a header with scores, logos, team and club names, date and match type, a
 * timeline bar with a cursor and clock, and a pager of child pages with optional tabs. onCreate
 * reads the match id and status from the arguments. For status 2 it also adds the id to the
 * followed set in shared preferences and posts a follow request. onCreateView and refresh each
 * fetch the match, store it in details_match and fill the header through loadHeaderInfos. A
 * Handler then runs refreshTimer once a second while timerRunning holds. refreshTimer calls
 * getTimePassed, which walks the events from the last index down to 0, resets and sets the shared
 * phase flags, and returns elapsed match seconds; onResume calls refresh, which also shows the
 * extra-time and shootout views and an end-of-match alert.
 */
package net.renberia.appsport.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Event;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.APICallback;
import net.renberia.appsport.services.Tools;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class LiveFragment extends Fragment {

    private static final String TAG = "LiveFragment";
    /**
     * While true, each timer tick reposts itself one second later. Setting it to false stops a
     * chain after its current tick, and refresh reads it to know whether a new chain must be
     * started.
     */
    private boolean timerRunning = true;


    private String idMatch;
    /**
     * Status passed in at creation. The value 2 is treated as live throughout: follow, a ticking
     * timer, tabs and the end alert. Any other value gets a single timer pass.
     */
    private int statusMatch;

    /**
     * Last fetched match. refreshTimer and getTimePassed read it, so no tick may run before a
     * fetch has stored it; ticks are only posted from the fetch callbacks.
     */
    private Match details_match;
    private Event[] list_events_match;

    private FragmentInteractionInterface mainActivity;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Page last selected in the pager; refresh passes it to the adapter so the same page is
     * reloaded.
     */
    private int currentPagerPosition;
    private SharedPreferences myPrefs;
    /**
     * Screen density, used to turn the 4dp cursor width into pixels.
     */
    private DisplayMetrics metrics;
    private FrameLayout imageExpandedHolder;
    private ImageButton imageExpandedClose;

    private LinearLayout loader;

    private PhotoView imageExpanded;
    private boolean isImageExpanded;

    /**
     * Created with the fragment, so ticks run on that thread's looper; onDestroyView removes every
     * pending tick.
     */
    private final Handler timerHandler = new Handler();

    /**
     * Phase flags. getTimePassed resets them and sets them again from the event list on every
     * call, and refreshTimer reads them to place the cursor and choose the clock text.
     */
    private boolean halfBool = false;
    private boolean repriseHalf = false;
    private boolean prolongation=false;
    private boolean repriseProl=false;
    private boolean fin=false;
    private boolean finTempsRel=false;
    private boolean halfProlog = false;


    /**
     * Stores the id and status as arguments, so onCreate can read them back even when the system
     * recreates the fragment through the empty constructor.
     */
    public static LiveFragment newInstance(String idMatch, int statusMatch) {
        LiveFragment fragment = new LiveFragment();

        Bundle args = new Bundle();
        args.putString("id_match", idMatch);
        args.putInt("status_match", statusMatch);
        fragment.setArguments(args);
        return fragment;
    }

    public LiveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the context to Activity, so the getContext override below must return an Activity
        // here. The display width goes into a shared static that refreshTimer uses to place the
        // cursor.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        MainActivityMenu.widthScreen = size.x;

        metrics = this.getContext().getResources().getDisplayMetrics();
        myPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (getArguments() != null) {
            idMatch = getArguments().getString("id_match");
            statusMatch = getArguments().getInt("status_match");
            // idMatch must be a decimal integer string, since it is parsed here and for each
            // fetch. The parsed id marks the live match until onDestroyView sets it back to 0.
            MainActivityMenu.isLive = Integer.parseInt(idMatch);

            if (statusMatch == 2) {
                // Live
                followMatch(idMatch);
            }
        }
    }

    private void followMatch(String idMatch) {
        // Add match in followed list
        SharedPreferences.Editor editor = myPrefs.edit();
        // The stored set is copied before adding, since the instance returned by getStringSet must
        // not be changed, and a new instance makes putStringSet store the update. A duplicate id
        // skips both the write and the follow request.
        Set<String> lastVisited = new HashSet<>(myPrefs.getStringSet("followedMatchs", new HashSet<String>()));
        if (!lastVisited.contains(idMatch)) {
            lastVisited.add(idMatch);
            editor.putStringSet("followedMatchs", lastVisited);
            editor.apply();

            // Posted only for newly followed ids; the success body is ignored.
            MyAPI.init(getContext(), Match.class, "basic").followMatch(Integer.parseInt(idMatch)).enqueue(new APICallback<ResponseBody>(getContext(), null) {
                @Override
                public void onSuccess(ResponseBody response) {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try{
            // A failure to show the shared dialog is only logged, so the view is still built. The
            // dialog is dismissed at the end of this method, before the fetch answers, and the
            // loader covers the wait.
            MainActivityMenu.dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
        final View view = inflater.inflate(R.layout.fragment_live, container, false);

        viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(new PagerLiveAdapter(getChildFragmentManager(), idMatch, statusMatch, view.getContext()));
        // Paging is switched off on the custom pager; the tab layout is bound to it in
        // onViewCreated.
        viewPager.setPagingEnabled(false);

        currentPagerPosition = 0;


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Stores the position before asking the adapter to refresh that page, so a later
                // refresh reloads the same one.
                currentPagerPosition = position;
                ((PagerLiveAdapter) viewPager.getAdapter()).refreshPagerFragments(currentPagerPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = view.findViewById(R.id.lives_tab_layout);

        loader  = view.findViewById(R.id.loader);

        APIServices service = MyAPI.init(getActivity(), Match.class, "basic" );

        loader.setVisibility(View.VISIBLE);

        Call<MyResponse<Match>> call = service.getMatch(Integer.parseInt(idMatch));


        // Reposts itself every second while timerRunning is true; clearing timerRunning stops the
        // chain after the next tick.
        final Runnable r = new Runnable() {
            public void run() {

                refreshTimer(view);

                if(timerRunning==true) {
                    timerHandler.postDelayed(this, 1000);
                }
            }
        };

        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(getContext());
        Properties p = assetsPropertyReader.getProperties("custom.properties");
        // Read once per view. The tab layout is shown only when this value is exactly "true" and
        // the match is live; a missing key counts as false.
        final String matchCompActive = p.getProperty("matchCompTab", "false");


        // The click listener handed to APICallback hides the loader, so the loader is cleared from
        // that dialog as well as on success.
        call.enqueue(new APICallback<MyResponse<Match>>(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            public void onSuccess(MyResponse<Match> response) {
                // Left before the answer came: no clock is started for a destroyed view.
                if (getView() == null) return;
                details_match = response.getData();
                loadHeaderInfos(details_match);

                list_events_match = details_match.getEvents();

                // A live match whose event at index 0 is MI_TEMPS gets timerRunning cleared, so
                // the first tick draws the paused state and does not repost; refresh restarts it
                // later. Non-live matches get one tick from here, which draws their state. A live
                // match with no events keeps ticking.
                if (statusMatch == 2) {
                    // Live: the timer stops when the latest event is the half time
                    if(list_events_match.length != 0 && list_events_match[0].getKeyName().equals("MI_TEMPS")){
                        timerRunning = false;

                    }
                    timerHandler.postDelayed(r, 1000);

                } else {
                    timerRunning = false;
                    timerHandler.postDelayed(r, 1000);
                }
                loader.setVisibility(View.GONE);

                if(matchCompActive.equals("true") && statusMatch == 2) {
                    view.findViewById(R.id.lives_tab_layout).setVisibility(View.VISIBLE);
                }

            }


        });
        MainActivityMenu.dialog.dismiss();
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Bound here, after onCreateView has set both tabLayout and viewPager.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Moves the progress bar and cursor and writes the clock text from the current match. Runs
     * once a second from the timer; getTimePassed runs first, so the phase flags are current.
     */
    private void refreshTimer(final View view) {


        // Elapsed seconds of play; this call also sets the phase flags read below.
        double time_passed = getTimePassed();
        double periodSeconds = 60.00;

        // Regulation time. For example, duration 90 gives 5400 s, and 2700 s played gives
        // 2700/5400*100 = 50.
        if(!prolongation){
             periodSeconds = 60.00;
            periodSeconds = periodSeconds * details_match.getDuration();

            time_passed = time_passed/periodSeconds;
            time_passed = (100 *  time_passed);

        }else {
            // Extra time: the regulation seconds are removed and the rest is scaled to 30 minutes.
            // For example, 6300 s with duration 90 gives (6300-5400)/1800*100 = 50.
            time_passed = time_passed - (details_match.getDuration()*60);
            periodSeconds = 60 *30;//PROLONGATIONS DE 30 MIN
            time_passed = time_passed/periodSeconds;
            time_passed = (100 *  time_passed);

        }

        // Truncated to an int and not capped at 100 here; only the cursor is clamped below.
        int progress = (int)time_passed;
        ProgressBar progressBarView = view.findViewById(R.id.timeline);
        progressBarView.setProgress(progress);

        LinearLayout timeCursor = view.findViewById(R.id.timeCursor);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeCursor.getLayoutParams();
        int tempsCursorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
       // The cursor sits one cursor width left of the progress point. For example, width 1080 px,
       // progress 50 and 12 px for 4dp give 540-12 = 528.
       double left = (MainActivityMenu.widthScreen * (progress / 100.00)) - tempsCursorWidth;
        int cursorLeftMargin = (int)left;

        // Keeps the cursor inside the screen: in the example, anything past 1080-12 = 1068 is
        // pinned there.
        if(cursorLeftMargin > (MainActivityMenu.widthScreen - tempsCursorWidth))
        {
            cursorLeftMargin = MainActivityMenu.widthScreen - tempsCursorWidth;
        }
        // Play counts as going on when there is no end event, regulation has not ended unless
        // extra time has begun, and match status is not 3. Then a break in either period pins the
        // cursor to the middle and the bar to 50. Otherwise the bar is filled to 100 and the
        // cursor sent to the right end.
        if(!fin && (!finTempsRel || prolongation) && details_match.getIDStatusMatch()!=3){
            if((halfBool && !repriseHalf) || (halfProlog&&!repriseProl))
            {
                cursorLeftMargin = ( MainActivityMenu.widthScreen / 2 ) - tempsCursorWidth;
                ((ProgressBar) view.findViewById(R.id.timeline)).setProgress(50);


            } else {
                if(repriseProl){
                    ((ProgressBar) view.findViewById(R.id.timeline)).setProgress(progress);
                }
            }
        }else{
            cursorLeftMargin = MainActivityMenu.widthScreen - tempsCursorWidth;
            ((ProgressBar) view.findViewById(R.id.timeline)).setProgress(100);
        }

        layoutParams.leftMargin = cursorLeftMargin;
        timeCursor.setLayoutParams(layoutParams);

        TextView dateText = view.findViewById(R.id.text_date_jour_match);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.FRENCH);
        // Called again for the clock. It resets and sets the same flags from the same events, so
        // the phase checks below match those above.
        long diff = getTimePassed() * 1000;
        // Formatting the elapsed milliseconds in UTC turns them into a plain duration, so 4530 s
        // formats as 01:15:30.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String text = simpleDateFormat.format(diff);
        int half = details_match.getDuration() / 2;
        // Fixed clock texts for paused or finished phases. With duration 90: half time shows
        // 45:00, regulation over shows 90:00, the extra-time break shows 105:00 and extra time
        // over shows 120:00.
        if (halfBool && !prolongation && !repriseHalf) {

            dateText.setText( half + ":00");
        } else if (fin && !prolongation) {
            dateText.setText(details_match.getDuration() + ":00");
        } else if(prolongation && !repriseProl && halfProlog){
            dateText.setText((details_match.getDuration()+15)+":00");
        } else if(finTempsRel&&!prolongation){
            dateText.setText(details_match.getDuration()+":00");
        }else if(prolongation && fin){
            dateText.setText((details_match.getDuration()+30)+":00");
        } else {
            // Running clock: hours fold into minutes and seconds keep two digits, so 01:15:30
            // shows as 75:30 and a seconds field of 5 shows as 05.
            StringTokenizer tokenizer = new StringTokenizer(text, ":");
            int hour = Integer.parseInt(tokenizer.nextToken());
            int minute = Integer.parseInt(tokenizer.nextToken());
            int second = Integer.parseInt(tokenizer.nextToken());
            minute = minute + (hour * 60);
            String secondsText = (second < 10) ? ("0" + second) : (second + "");
            dateText.setText(minute + ":" + secondsText);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen refetches the match and refreshes the current page.
        refresh();
    }

    /**
     * Fills the header from the given match; does nothing once the view is gone.
     */
    private void loadHeaderInfos(Match details_match) {

        View view = getView();

        if (view != null) {
            ((TextView) view.findViewById(R.id.text_score_team_1)).setText(String.valueOf(details_match.getScoreTeam1()));
            ((TextView) view.findViewById(R.id.text_score_team_2)).setText(String.valueOf(details_match.getScoreTeam2()));

            int logoTeam1 = R.drawable.logo_default;
            int logoTeam2 = R.drawable.logo_default;
            ImageView logoViewTeam2 = view.findViewById(R.id.logo_club_team_2);
            AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(getContext());
            Properties p = assetsPropertyReader.getProperties("custom.properties");
            // custom.properties must hold a numeric IDSport. Sports 1 and 2 each get their own
            // default logos; any other value leaves the layout's images until a logo URL replaces
            // them.
            int IDSPort = Integer.parseInt(p.getProperty("IDSport"));
            ImageView logoViewTeam1 = view.findViewById(R.id.logo_club_team_1);
            if(IDSPort==1){
                logoViewTeam1.setImageDrawable(ContextCompat.getDrawable(this.getContext(),logoTeam1));
                logoViewTeam2.setImageDrawable(ContextCompat.getDrawable(this.getContext(),logoTeam2));
            }else if(IDSPort==2){
                logoViewTeam1.setImageDrawable(ContextCompat.getDrawable(this.getContext(),R.drawable.logo_default_foot));
                logoViewTeam2.setImageDrawable(ContextCompat.getDrawable(this.getContext(),R.drawable.logo_default_foot));
            }

            // A non-empty logo URL is loaded over the default image.
            if (details_match.getLogoClubTeam1() != null && !details_match.getLogoClubTeam1().equals("")) {
                Picasso.with(this.getContext()).load(details_match.getLogoClubTeam1()).into(logoViewTeam1);
            }
            if (details_match.getLogoClubTeam2() != null && !details_match.getLogoClubTeam2().equals("")) {
                Picasso.with(this.getContext()).load(details_match.getLogoClubTeam2()).into(logoViewTeam2);
            }

            TextView teamNameText = view.findViewById(R.id.text_name_team_1);
            if (details_match.getTeam1() != null) {
                teamNameText.setText(details_match.getTeam1());
            } else {
                teamNameText.setText("");
            }
            teamNameText = view.findViewById(R.id.text_name_team_2);
            if (details_match.getTeam2() != null) {
                teamNameText.setText(details_match.getTeam2());
            } else {
                teamNameText.setText("");
            }

            // This is the same TextView that refreshTimer writes the clock into, so the date shown
            // here is replaced at the next tick.
            TextView dateText = view.findViewById(R.id.text_date_jour_match);
            Date d = null;
            try {
                // The match time is converted from UTC to Paris time, then written in French as
                // "Le <weekday> <day> <month> <year> - <HH>h<mm>".
                d = Tools.convertDate(details_match.getDate(), "UTC", "Europe/Paris");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat format = new SimpleDateFormat("'Le' EEEE d MMMM yyyy '-' HH'h'mm", Locale.FRENCH);
            dateText.setText(format.format(d));

            TextView texteClubTeam1 = view.findViewById(R.id.text_club_team_1);
            texteClubTeam1.setEllipsize(TextUtils.TruncateAt.END);
            // Club names are cut to two lines with an ellipsis at the end.
            texteClubTeam1.setMaxLines(2);
            texteClubTeam1.setText(details_match.getClubTeam1());

            TextView texteClubTeam2 = view.findViewById(R.id.text_club_team_2);
            texteClubTeam2.setEllipsize(TextUtils.TruncateAt.END);
            texteClubTeam2.setMaxLines(2);
            texteClubTeam2.setText(details_match.getClubTeam2());

            ((TextView) view.findViewById(R.id.text_followers)).setText(details_match.getFollowers() + " e-supporters");
            String typeOfMatch = "";
            // split takes a regex, so the bar is escaped. The parts join with " - ":
            // "Coupe|Finale" gives "Coupe - Finale", "|Finale" gives "Finale" and "Coupe" stays
            // "Coupe". Anything after the second part is dropped.
            String[] typeOfMatchParts = details_match.getTypeOfMatch().split("\\|");
            if (typeOfMatchParts.length > 0 && typeOfMatchParts[0].length() > 0) {
                typeOfMatch += typeOfMatchParts[0];
            }
            if (typeOfMatchParts.length > 1) {
                if (typeOfMatch.length() > 0) {
                    typeOfMatch += " - ";
                }
                typeOfMatch += typeOfMatchParts[1];
            }
            ((TextView) view.findViewById(R.id.text_type_of_match)).setText(typeOfMatch);
        }
    }

    /**
     * Refetches the match and updates the header, the extra-time and shootout views and the timer.
     * It uses loader and viewPager, so it must only run after onCreateView. The pager page is
     * refreshed at once, without waiting for the fetch.
     */
    public void refresh() {
        APIServices service = MyAPI.init(getActivity(), Match.class, "basic");
        Call<MyResponse<Match>> call = service.getMatch(Integer.parseInt(idMatch));
        loader.setVisibility(View.VISIBLE);
        call.enqueue(new APICallback<MyResponse<Match>>(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            public void onSuccess(MyResponse<Match> response) {
                // The screen may have been left before the answer came.
                if (getView() == null) return;
                Match match = response.getData();
                Event[] events = match.getEvents();
                boolean isProlog=false;
                boolean isTabs=false;
                // The extra-time label shows only when extra time has started and no shootout has.
                // The shootout row shows as soon as its start event is present.
                for(Event event:events){
                    if(event.getKeyName().equals("DEBUT_DES_PROLONGATIONS")){
                        isProlog=true;
                    }else if(event.getKeyName().equals("DEBUT_DES_TIRS_AU_BUT")){
                        isTabs=true;
                    }
                }
                getView().findViewById(R.id.text_prolongation).setVisibility(isProlog&&!isTabs?View.VISIBLE:View.GONE);
                getView().findViewById(R.id.tabTab).setVisibility(isTabs ? View.VISIBLE:View.GONE);
                details_match = match;
                loadHeaderInfos(details_match);
                if(isTabs){
                    getView().findViewById(R.id.tabTab).setVisibility(View.VISIBLE);
                    ((TextView)getView().findViewById(R.id.tir_score_1)).setText("( "+details_match.getTab_score_team_1());
                    ((TextView)getView().findViewById(R.id.tir_score_2)).setText(details_match.getTab_score_team_2()+" )");
                }

                // A match opened as live that the server now reports as status 3 gets the end
                // alert, which leads back to home.
                if(statusMatch==2 && details_match.getIDStatusMatch()==3){
                    showAlert();
                }
                list_events_match = details_match.getEvents();



                View view = getView();

                // A new tick chain starts if the timer stopped and the event at index 0 is no
                // longer MI_TEMPS. Otherwise one extra tick redraws now, and any running chain
                // goes on. Non-live matches are not redrawn here.
                if (statusMatch == 2) {
                    // Live: restart the stopped timer once the half time is over
                        if(!timerRunning && !(list_events_match[0].getKeyName().equals("MI_TEMPS"))){
                            timerRunning = true;
                            // Timer
                            Runnable r = new Runnable() {
                                public void run() {
                                    refreshTimer(view);
                                    if(timerRunning==true) {
                                        timerHandler.postDelayed(this, 1000);
                                    }
                                }
                            };
                            timerHandler.postDelayed(r,1000);
                        }else {
                            refreshTimer(view);
                        }
                }


                loader.setVisibility(View.GONE);
            }
        });

        ((PagerLiveAdapter) viewPager.getAdapter()).refreshPagerFragments(currentPagerPosition);
    }

    /** The LIVE page's events while the pager holds them, else null. */
    public MatchLiveEventsFragment getLiveEventsFragment() {
        List<Fragment> pages = getChildFragmentManager().getFragments();
        // A null list is treated as no pages, and the first MatchLiveEventsFragment found is
        // returned.
        for (int i = 0; pages != null && i < pages.size(); i++) {
            if (pages.get(i) instanceof MatchLiveEventsFragment) {
                return (MatchLiveEventsFragment) pages.get(i);
            }
        }
        return null;
    }

    private void showAlert() {

        // The alert cannot be cancelled, so the only way out is OK, which asks the host to load a
        // new HomeFragment under the tag "home".
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Merci pour votre participation et à bientôt pour une nouvelle rencontre").setTitle("Fin de Match").setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mainActivity.loadFragment(new HomeFragment(), "home");
                    }
                });

        builder.create().show();
    }

    private void loadDataInPager(ViewPager viewPager, PagerAdapter pagerAdapter) {
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentInteractionInterface; any other host fails at
        // attach.
        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the global live match id set in onCreate, and stops the clock of this view.
        MainActivityMenu.isLive = 0;
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference. showAlert's OK button uses it, so that button needs the
        // fragment attached.
        mainActivity = null;
    }
    /**
     * Clears every phase flag, then walks the events from the last index down to 0. Flags are set
     * as their keys appear, and start and the offset add move at each restart of play.
     */
    private long getTimePassed(){
        halfProlog=false;
        finTempsRel = false;
        fin=false;
        repriseProl = false;
        prolongation = false;
        repriseHalf=false;
        halfBool=false;
        int half = details_match.getDuration() / 2;

        long start = 0;
        long now = 0;

        long add = 0;

        try {
            // Current time; if the conversion fails, now stays 0.
            Date now_date = Tools.convertDate(new Date(), TimeZone.getDefault().getID(), TimeZone.getTimeZone("UTC").getID());
            now = now_date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        for(int i = (details_match.getEvents().length - 1); i >= 0 ; i--){
            Event event = details_match.getEvents()[i];

            try {
                Date d = Tools.convertDate(event.getDate(), TimeZone.getTimeZone("UTC").getID(), TimeZone.getDefault().getID());
                // getDate parses a new Date from the event's text on each call, so this sets a
                // copy and the stored event time never shifts.
                event.getDate().setTime(d.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (event.getKeyName().equals("DEBUT_DE_MATCH")) {
                start = event.getDate().getTime();
            } else if (event.getKeyName().equals("MI_TEMPS")&&!prolongation) {
                halfBool = true;
            } else if (halfBool && event.getKeyName().equals("REPRISE")&&!prolongation) {
                repriseHalf = true;
                start = event.getDate().getTime();
                add = 60000 * half;
            } else if (event.getKeyName().equals("DEBUT_DES_PROLONGATIONS")) {
                prolongation = true;
                start = event.getDate().getTime();
                add = 60000 * (details_match.getDuration());
            } else if(event.getKeyName().equals("FIN_DU_TEMPS_REGLEMENTAIRE")){
                finTempsRel = true;
            } else if(prolongation && event.getKeyName().equals("MI_TEMPS")&&!repriseProl){
                halfProlog=true;
            }else if(prolongation&&event.getKeyName().equals("REPRISE")&& halfBool && !repriseProl){
                repriseProl=true;
                start = event.getDate().getTime();
                add = 60000 * (details_match.getDuration()+15);
            }else if(event.getKeyName().equals("FIN_DE_MATCH")||event.getKeyName().equals("FIN_DES_PROLONGATIONS")){
                fin=true;
            }
        }

        Log.e("debut",""+new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(start)));
        Log.e("now",""+new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(now)));
        // Integer division drops the milliseconds, so the result is whole seconds. With no
        // DEBUT_DE_MATCH or later restart event, start stays 0.
        return (((now - start) + add))/1000;
    }

    /**
     * showLoader and hideLoader need the view built, since loader is set in onCreateView.
     */
    public void showLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    public void hideLoader() {
        loader.setVisibility(View.GONE);
    }

    /**
     * Every getContext in this fragment, including the cast in onCreate, the API callbacks and
     * Picasso, goes through MainActivityMenu's context rather than the fragment's host.
     */
    @Override
    public Context getContext() {
        return MainActivityMenu.getContext();
    }
}
