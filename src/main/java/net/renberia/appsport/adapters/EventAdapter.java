/*
 * Binds a match's live events into a RecyclerView as chat-like rows, placed left or right by team,
 * and lets the user react to them only while statusMatch equals 2. A row can open a like/dislike
 * panel, run a seven-second applause or insult session whose taps are counted and sent to the
 * server, or share a snapshot of its picto area. Reactions are remembered per event ID in four
 * default SharedPreferences string sets. onCreateViewHolder loads these sets and the save methods
 * replace them, so bound rows show the user's past choices. The adapter-wide indexes
 * indexSelected, indexApplaused and indexInsulted allow at most one selection or session of each
 * kind at a time. Network calls go through MyAPI with APICallback, and the fragment provides the
 * loader and the image zoom.
 */
package net.renberia.appsport.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.fragments.MatchLiveEventsFragment;
import net.renberia.appsport.models.ApplicationInfo;
import net.renberia.appsport.models.Event;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.APICallback;
import net.renberia.appsport.services.Tools;
import net.renberia.appsport.services.Tools.AppStatus;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * RecyclerVIew Adapter for Live Match Events
 */
public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Six insult drawables; each tap in an insult session adds one of them, picked at random, as a
     * floating icon.
     */
    public static final int[] PICTOS_INSULT = {R.drawable.sweet_words_red_01,
            R.drawable.sweet_words_red_02, R.drawable.sweet_words_red_03,
            R.drawable.sweet_words_red_04, R.drawable.sweet_words_red_05,
            R.drawable.sweet_words_red_06};
    /**
     * View types returned by getItemViewType: RIGHT_TYPE inflates the right-hand layout for
     * ID_Team_2's events, and LEFT_TYPE inflates the left-hand one for every other team ID,
     * including 0.
     */
    private static final int RIGHT_TYPE =2;
    private static final int LEFT_TYPE = 1;
    /**
     * Most distinct events one match may share. share() counts them in the prefs set
     * "match_<IDMatch>" and refuses a new event once the set holds this many.
     */
    public static int NB_SHARE_MATCH = 3;

    /**
     * Events shown, indexed by adapter position. The array is taken from the match at construction
     * and replaced as a whole by refresh().
     */
    private Event[] mDataset;
    /**
     * Set in onCreateViewHolder from MainActivityMenu, so it is null until the first holder is
     * created. Every helper that builds dialogs, drawables or API calls uses it.
     */
    private Context context;
    /**
     * ID_Team_2 chooses the right-hand layout. My_Team_Manager chooses the green picto background
     * for events whose background colour flag is 1.
     */
    private int ID_Team_2, My_Team_Manager;
    private SharedPreferences myPrefs;
    /**
     * IDs, as strings, of the events the user has liked, disliked, applauded or insulted. They are
     * loaded from prefs in onCreateViewHolder and swapped for fresh copies by the save methods, so
     * the bind code and the listeners see a new reaction at once.
     */
    private Set<String> eventsLiked;
    private Set<String> eventsUnliked;
    private Set<String> eventsApplaused;
    private Set<String> eventsInsulted;

    private MatchLiveEventsFragment matchLiveEventsFragment;

    /**
     * Adapter position of the row last selected by a group_like tap, or NO_POSITION. While it is
     * set, the next group_like tap only closes that row.
     */
    private int indexSelected = RecyclerView.NO_POSITION;
    /**
     * Position of the row running an applause session, or NO_POSITION; indexInsulted does the same
     * for insults. Each is set when a session starts and cleared by its 7 s runnable, which blocks
     * a second session of the same kind in the meantime.
     */
    private int indexApplaused = RecyclerView.NO_POSITION;
    private int indexInsulted = RecyclerView.NO_POSITION;
    private RecyclerView eventsRecyclerView;
    /**
     * Match status given by the caller. Only the value 2 enables like, share, applause and insult;
     * any other value shows the non-live alert instead.
     */
    private int statusMatch;
    private Match match;

    /**
     * Constructor
     * @param match Match (contain with events
     * @param eventsRecyclerView
     * @param statusMatch
     * @param ID_Team_2
     * @param My_Team_Manager
     * @param matchLiveEventsFragment
     */
    public EventAdapter(Match match, RecyclerView eventsRecyclerView, int statusMatch,
                        int ID_Team_2, int My_Team_Manager, MatchLiveEventsFragment matchLiveEventsFragment) {
        // The match is kept for its ID, which keys the share prefs, and for its own status, which
        // decides image caching. The events array is read from it only here.
        this.match = match;
        mDataset = match.getEvents();
        this.ID_Team_2 = ID_Team_2;
        this.My_Team_Manager = My_Team_Manager;
        this.eventsRecyclerView = eventsRecyclerView;
        this.statusMatch = statusMatch;
        this.matchLiveEventsFragment = matchLiveEventsFragment;
    }

    @Override
    public int getItemViewType(int position){
        // Events of ID_Team_2 go right and all others go left. For example, with ID_Team_2 = 7, an
        // event of team 7 gives RIGHT_TYPE, and events of team 3 or team 0 give LEFT_TYPE.
        if(mDataset[position].getIDTeam()==ID_Team_2)
        {
            return RIGHT_TYPE;
        }
        else
        {
            return LEFT_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.length;
    }

    /**
     * Refresh adapter with new events Array
     * @param mDataset
     */
    public void refresh(Event[] mDataset){
        // Swaps in the new array and asks the RecyclerView to rebind every row. onBindViewHolder
        // resets each rebound row to its plain state.
        this.mDataset = mDataset;
        notifyDataSetChanged();
    }

    /**
     * One holder class serves both row layouts, and onBindViewHolder uses these views without null
     * checks, so each layout must contain every ID looked up here.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text_name_event, text_time_event, text_comment_event;
        ImageView picto_event;
        public ImageView picto_like;
        ImageView picto_dislike, picto_applause, picto_sweet_words;
        RelativeLayout backgound_picto;
        RelativeLayout backgound_comment;
        TextView text_like_counter, text_not_like_counter, text_applause_counter, text_insult_counter;
        TextView text_counter_clap, text_counter_insult;
        LinearLayout imageLoader, like_dislike;
        public LinearLayout row, applause, sweet_words;
        FrameLayout imageHolder;
        public RelativeLayout like;
        FrameLayout clap_part, clap_part_insult;
        RelativeLayout dislike, group_applause, group_like, group_insult;
        View group_share;
        ImageView image_event;
        ImageView picto_share;
        public ProgressBar progress_insult;
        public ProgressBar progress_applause;
        /**
         * WebViews that show the looping asset pages behind the applause and insult sessions.
         */
        WebView loop_gif, loop_gif_insult;
        ImageView picto_clap, picto_insult;
        View star ;

        ViewHolder(View v) {
            super(v);

            text_name_event = v.findViewById(R.id.text_name_event);
            text_time_event = v.findViewById(R.id.text_time_event);
            picto_event = v.findViewById(R.id.picto_event);
            text_comment_event = v.findViewById(R.id.text_comment_event);
            backgound_picto = v.findViewById(R.id.background_picto);
            backgound_comment = v.findViewById(R.id.background_comment);

            text_like_counter = v.findViewById(R.id.text_like_counter);
            text_not_like_counter = v.findViewById(R.id.text_not_like_counter);
            text_applause_counter = v.findViewById(R.id.text_applause_counter);
            text_insult_counter = v.findViewById(R.id.text_sweet_words);
            imageLoader = v.findViewById(R.id.imageLoader);
            image_event = v.findViewById(R.id.image);
            imageHolder = v.findViewById(R.id.imageHolder);
            row = v.findViewById(R.id.row);
            like_dislike = v.findViewById(R.id.like_dislike);
            applause = v.findViewById(R.id.applause);
            sweet_words = v.findViewById(R.id.sweet_words);
            like = v.findViewById(R.id.like_part);
            dislike = v.findViewById(R.id.dislike_part);
            picto_like = v.findViewById(R.id.picto_like);
            picto_dislike = v.findViewById(R.id.picto_not_like);
            picto_applause = v.findViewById(R.id.picto_applause);
            picto_sweet_words = v.findViewById(R.id.picto_sweet_words);
            group_like = v.findViewById(R.id.group_like);
            group_applause = v.findViewById(R.id.group_applause);
            group_insult = v.findViewById(R.id.group_sweet_words);
            picto_clap = v.findViewById(R.id.picto_clap);
            loop_gif = v.findViewById(R.id.loop_gif);
            text_counter_clap = v.findViewById(R.id.text_counter_clap);
            progress_applause = v.findViewById(R.id.progress);
            clap_part = v.findViewById(R.id.clap_part);
            group_share = v.findViewById(R.id.group_share);
            picto_share = v.findViewById(R.id.picto_share);

            picto_insult = v.findViewById(R.id.picto_sweets_words);
            loop_gif_insult = v.findViewById(R.id.loop_gif_sweets_words);
            text_counter_insult = v.findViewById(R.id.text_counter_sweets_words);
            progress_insult = v.findViewById(R.id.progress_sweet_words);
            clap_part_insult = v.findViewById(R.id.sweets_words_part);

            star = v.findViewById(R.id.star);

        }
    }

    /**
     * Besides inflating, this refreshes the shared context and reloads the four reaction sets from
     * prefs, so each new holder starts from the latest saved reactions.
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // The context comes from MainActivityMenu's static accessor, not from the parent view, and
        // every later dialog, drawable lookup and API call uses it.
        context = MainActivityMenu.getContext();
        myPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The defaults are new empty sets, so these fields are non-null from here on. The null
        // checks in the bind code and the listeners only matter before the first holder exists.
        eventsLiked = myPrefs.getStringSet("eventsLiked", new HashSet<String>());
        eventsUnliked = myPrefs.getStringSet("eventsUnliked", new HashSet<String>());
        eventsApplaused = myPrefs.getStringSet("eventsApplaused", new HashSet<String>());
        eventsInsulted = myPrefs.getStringSet("eventsInsulted", new HashSet<String>());

        View v;
        // viewType is the value from getItemViewType, so RIGHT_TYPE means an event of ID_Team_2.
        if(viewType==RIGHT_TYPE){
            v = LayoutInflater.from(context)
                    .inflate(R.layout.item_live_event_right, parent, false);

        }
        else
        {
            v = LayoutInflater.from(context)
                    .inflate(R.layout.item_live_event_left, parent, false);
        }

        // Remove the shared events prefs of a match if the match is not live and the match prefs does not exist
        if(statusMatch != 2){
            if(myPrefs.getStringSet("match_"+match.getIDMatch(), null) == null)
                myPrefs.edit().remove("match_"+match.getIDMatch()).apply();
        }
        return new ViewHolder(v);
    }

    /**
     * Resets the row, loads its optional image, wires the like, share, applause and insult groups,
     * then styles the row and fills its texts, counters and reaction icons from the event and the
     * saved sets.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {

        // The listener closures below capture this local, so they keep referring to the event
        // bound here.
        final Event event = mDataset[position];
        // Holders are reused, so every bind hides the three panels and shows the plain row.
        // Without this, a recycled holder could show a panel opened for another event.
        final ViewHolder holder = (ViewHolder) baseHolder;
        holder.like_dislike.setVisibility(View.GONE);
        holder.applause.setVisibility(View.GONE);
        holder.sweet_words.setVisibility(View.GONE);
        holder.row.setVisibility(View.VISIBLE);

        // The path "not_found" shows the local placeholder without any network load. Any other
        // path is loaded by Picasso, with the same placeholder used on error.
        if (mDataset[position].getHasImage()) {
            holder.imageHolder.setVisibility(View.VISIBLE);

            if (mDataset[position].getPathImage().equalsIgnoreCase("not_found")) {
                holder.image_event.setImageResource(R.drawable.not_found);
            } else {
                holder.imageLoader.setVisibility(View.VISIBLE);
                RequestCreator requestCreator = Picasso.with(context).load(mDataset[position].getPathImage()).error(R.drawable.not_found);
                // When the match's own status is 2, Picasso neither reads nor stores the image in
                // its memory cache, so an image replaced on the server during the match is fetched
                // again on each bind.
                if(match.getIDStatusMatch() == 2){
                    requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                }
                requestCreator.into(holder.image_event,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.imageLoader.setVisibility(View.GONE);
                            holder.image_event.setVisibility(View.VISIBLE);
                            // The zoom listener is attached only after a successful load, so the
                            // cast to BitmapDrawable runs on the image Picasso has just set.
                            holder.image_event.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    zoomImage(((BitmapDrawable)holder.image_event.getDrawable()).getBitmap());
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            // On error Picasso shows the not_found drawable by itself; only the
                            // loader needs hiding here.
                            holder.imageLoader.setVisibility(View.GONE);
                        }
                    });
            }
        } else {
            holder.imageHolder.setVisibility(View.GONE);
        }

        // A tap on group_like toggles the like/dislike panel. If a row is already selected, the
        // tap only closes that row, whichever row was tapped, so opening another row takes a
        // second tap.
        holder.group_like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(statusMatch == 2 ) {
                    if (indexSelected != RecyclerView.NO_POSITION) { // Une autre ligne a déjà été sélectionnée

                        RecyclerView.ViewHolder previousHolder = eventsRecyclerView.findViewHolderForAdapterPosition(indexSelected);
                        if (previousHolder == null) {
                            // A row scrolled off screen is bound again, from the plain row, when
                            // it comes back.
                            notifyItemChanged(indexSelected);
                        } else {
                            // The previous row's views are looked up by ID on its item view,
                            // because the holder found here is typed as the base class.
                            View previousView = previousHolder.itemView;
                            LinearLayout prevLikeDislike = previousView.findViewById(R.id.like_dislike);
                            LinearLayout prevRow = previousView.findViewById(R.id.row);
                            View prevImage = previousView.findViewById(R.id.imageHolder);

                            prevLikeDislike.setVisibility(View.GONE);
                            prevRow.setVisibility(View.VISIBLE);
                            // The image frame hidden with the panel comes back if the previously
                            // selected event has an image.
                            if (mDataset[indexSelected].getHasImage())
                                prevImage.setVisibility(View.VISIBLE);
                        }

                        // Cleared in both branches, so the next tap can open a panel.
                        indexSelected = RecyclerView.NO_POSITION;

                    } else { // Cours d'appréciation

                        // The panel opens only for an event that is neither liked nor disliked
                        // yet. For an event already rated, the position is still recorded, so the
                        // next tap just clears it.
                        if (eventsLiked != null && !eventsLiked.contains(String.valueOf(event.getIDEvent())) && eventsUnliked != null && !eventsUnliked.contains(String.valueOf(event.getIDEvent()))) {

                            // The panel takes the combined height of the row plus, for an event
                            // with an image, the image view, both measured before they are hidden.
                            // For example, a 120 px row with a 300 px image gives a 420 px panel.
                            final int height = holder.row.getHeight();
                            int totalHeight = event.getHasImage() ? height + holder.image_event.getHeight() : height;

                            // The row and the image are hidden so that the panel takes their place
                            // in the same space.
                            holder.row.setVisibility(View.GONE);
                            holder.imageHolder.setVisibility(View.GONE);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.height = totalHeight;
                            holder.like_dislike.setLayoutParams(params);

                            holder.like_dislike.setVisibility(View.VISIBLE);

                        }
                        indexSelected = position;

                    }
                } else {
                    showAlertNonLive();
                }

            }
        });

        // Sharing follows the same live-only rule. It snapshots the picto background view, not the
        // whole row.
        holder.group_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(statusMatch == 2 ) {
                    share(event, holder.backgound_picto);
                } else {
                    showAlertNonLive();
                }
            }
        });

        holder.group_applause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(statusMatch == 2 ) {
                    // A session starts only for an event not yet applauded and not insulted
                    // according to the prefs, and only while no other applause session is running
                    // anywhere in the list.
                    if (eventsApplaused != null && !eventsApplaused.contains(String.valueOf(event.getIDEvent())) && !hasAlreadyInsulted(event.getIDEvent()) && indexApplaused == RecyclerView.NO_POSITION) {

                        // Recorded before the animation starts, so a second tap during the 7 s
                        // fails the check above.
                        indexApplaused = position;

                        final int height = holder.row.getHeight();
                        int totalHeight = event.getHasImage() ? height + holder.image_event.getHeight() : height;
                        // The row's width sizes the panel and is also the slide distance, so the
                        // row moves out by exactly its own width.
                        final int width = holder.row.getWidth();

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.height = totalHeight;
                        params.width = width;
                        holder.applause.setLayoutParams(params);

                        holder.imageHolder.setVisibility(View.GONE);

                        // The direction depends on the side. A right-hand row slides right while
                        // the panel enters from the left; a left-hand row does the mirror move.
                        // The runnable then reverses the same move.
                        if (holder.getItemViewType() == RIGHT_TYPE) {
                            leftToright(holder.row, holder.applause, width);
                            // Runs once after 7000 ms, the same length as the progress animation,
                            // and closes the session. The counter text is read at that moment, so
                            // every tap made until then counts.
                            holder.applause.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    indexApplaused = RecyclerView.NO_POSITION;

                                    final String text = holder.text_counter_clap.getText().toString();
                                    // With zero taps the session closes without saving or sending,
                                    // so the event can still be applauded or insulted later. For
                                    // example, three taps give "3": the ID is saved, {"applause":
                                    // "3"} is sent, and an event that had 10 applause shows 13.
                                    if (Integer.parseInt(text) > 0) {

                                        saveEventsApplause(event.getIDEvent());
                                        closeApplause(text, event);
                                        // The total adds the taps to the count the event object
                                        // holds; this code does not update the event object
                                        // itself.
                                        int total = event.getApplause() + Integer.parseInt(text);
                                        holder.text_applause_counter.setText(total + "");
                                        holder.picto_applause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.applause_green));

                                    }

                                    // The row's width is read again here, not captured, for the
                                    // slide back.
                                    rightToleft(holder.applause, holder.row, holder.row.getWidth());

                                    if (event.getHasImage()) {
                                        holder.imageHolder.setVisibility(View.VISIBLE);
                                    }

                                }
                            }, 7000);
                        } else {
                            rightToleft(holder.row, holder.applause, width);
                            // Same closing steps as the right-hand branch, with the slide back
                            // going left to right.
                            holder.applause.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    indexApplaused = RecyclerView.NO_POSITION;


                                    final String text = holder.text_counter_clap.getText().toString();
                                    if (Integer.parseInt(text) > 0) {

                                        saveEventsApplause(event.getIDEvent());
                                        closeApplause(text, event);
                                        int total = event.getApplause() + Integer.parseInt(text);
                                        holder.text_applause_counter.setText(total + "");
                                        holder.picto_applause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.applause_green));

                                    }
                                    leftToright(holder.applause, holder.row, holder.row.getWidth());

                                    if (event.getHasImage()) {
                                        holder.imageHolder.setVisibility(View.VISIBLE);
                                    }

                                }
                            }, 7000);
                        }

                        // The transparent background lets the looping asset page show through the
                        // panel. Resetting the counter to "0" gives parseInt in the tap and close
                        // handlers a known starting value.
                        holder.loop_gif.setBackgroundColor(Color.TRANSPARENT);
                        holder.loop_gif.loadUrl("file:///android_asset/loop_applause.html");
                        holder.text_counter_clap.setText("0");

                        // Fills the bar from 0 to 100 over the same 7000 ms as the close delay, so
                        // it works as a visible countdown.
                        ProgressBarAnimation anim = new ProgressBarAnimation(holder.progress_applause, 0, 100);
                        anim.setDuration(7000);
                        holder.progress_applause.startAnimation(anim);

                        // Each tap adds one to the counter text and adds a new 20 dp clap icon,
                        // centred in clap_part, which clap() then floats away. When its animation
                        // ends, each icon stays at its end state, invisible at alpha 0.
                        holder.picto_clap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                int number = Integer.parseInt(holder.text_counter_clap.getText().toString());
                                number++;
                                holder.text_counter_clap.setText(String.valueOf(number));

                                // These are RelativeLayout params, but clap_part is a FrameLayout,
                                // which converts them during addView. The cast to
                                // FrameLayout.LayoutParams below relies on that conversion to set
                                // centre gravity.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // converting 20 dp to pixels
                                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        20,
                                        context.getResources().getDisplayMetrics()
                                );
                                params.height = pixels;
                                params.width = pixels;
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                                ImageView imageView = new ImageView(context);
                                imageView.setImageResource(R.drawable.applause_dark_green);

                                holder.clap_part.addView(imageView, params);

                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
                                layoutParams.gravity = Gravity.CENTER;
                                imageView.setLayoutParams(layoutParams);

                                clap(imageView);

                            }
                        });
                    }
                } else {
                    showAlertNonLive();
                }


            }
        });

        // Insult sessions mirror applause sessions: the same kind of gate, with a saved applause
        // blocking instead, the same 7 s timer and slides, but the count is posted as sweet_words
        // and each tap draws a random red icon.
        holder.group_insult.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(statusMatch == 2 ) {
                    if (eventsInsulted != null && !eventsInsulted.contains(String.valueOf(event.getIDEvent())) && !hasAlreadyApplause(event.getIDEvent()) && indexInsulted == RecyclerView.NO_POSITION) {
                        indexInsulted = position;

                        final int height = holder.row.getHeight();
                        int totalHeight = event.getHasImage() ? height + holder.image_event.getHeight() : height;
                        final int width = holder.row.getWidth();

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.height = totalHeight;
                        params.width = width;
                        holder.sweet_words.setLayoutParams(params);

                        holder.imageHolder.setVisibility(View.GONE);

                        if (holder.getItemViewType() == RIGHT_TYPE) {
                            leftToright(holder.row, holder.sweet_words, width);
                            holder.sweet_words.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    indexInsulted = RecyclerView.NO_POSITION;

                                    final String text = holder.text_counter_insult.getText().toString();
                                    // As with applause, zero taps leave nothing saved. For
                                    // example, two taps on an event with 5 sweet words send
                                    // {"sweet_words": "2"} and show 7.
                                    if (Integer.parseInt(text) > 0) {

                                        saveEventsInsults(event.getIDEvent());
                                        closeInsult(text, event);
                                        int total = event.getSweetWords() + Integer.parseInt(text);
                                        holder.text_insult_counter.setText(total + "");
                                        holder.picto_sweet_words.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sweet_words_red));
                                    }
                                    rightToleft(holder.sweet_words, holder.row, holder.row.getWidth());

                                    if (event.getHasImage()) {
                                        holder.imageHolder.setVisibility(View.VISIBLE);
                                    }

                                }
                            }, 7000);
                        } else {
                            rightToleft(holder.row, holder.sweet_words, width);
                            holder.sweet_words.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    indexInsulted = RecyclerView.NO_POSITION;

                                    final String text = holder.text_counter_insult.getText().toString();
                                    if (Integer.parseInt(text) > 0) {

                                        saveEventsInsults(event.getIDEvent());
                                        closeInsult(text, event);
                                        int total = event.getSweetWords() + Integer.parseInt(text);
                                        holder.text_insult_counter.setText(total + "");
                                        holder.picto_sweet_words.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sweet_words_red));
                                    }

                                    leftToright(holder.sweet_words, holder.row, holder.row.getWidth());

                                    if (event.getHasImage()) {
                                        holder.imageHolder.setVisibility(View.VISIBLE);
                                    }

                                }
                            }, 7000);
                        }

                        holder.loop_gif_insult.setBackgroundColor(Color.TRANSPARENT);
                        holder.loop_gif_insult.loadUrl("file:///android_asset/loop_insult.html");
                        holder.text_counter_insult.setText("0");
                        ProgressBarAnimation anim = new ProgressBarAnimation(holder.progress_insult, 0, 100);
                        anim.setDuration(7000);
                        holder.progress_insult.startAnimation(anim);

                        holder.picto_insult.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                int number = Integer.parseInt(holder.text_counter_insult.getText().toString());
                                number++;
                                holder.text_counter_insult.setText(String.valueOf(number));

                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // converting 20 dp to pixels
                                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        20,
                                        context.getResources().getDisplayMetrics()
                                );
                                params.height = pixels;
                                params.width = pixels;

                                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                                // RANDOM picto choice
                                int rnd = (int) (Math.random()*20 % PICTOS_INSULT.length);

                                ImageView imageView = new ImageView(context);
                                imageView.setImageResource(PICTOS_INSULT[rnd]);

                                holder.clap_part_insult.addView(imageView, params);

                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
                                layoutParams.gravity = Gravity.CENTER;
                                imageView.setLayoutParams(layoutParams);

                                // The updated tap count is passed as the direction, so successive
                                // taps cycle through the four drift paths.
                                insult(imageView, number);

                            }
                        });
                    }
                } else {
                    showAlertNonLive();
                }

            }
        });

        // Get categorie
        // Reads the numeric IDSport from the bundled custom.properties. It is read again on every
        // bind, and parseInt throws if the key is missing or not a number.
        Properties properties = new AssetsPropertyReader(context).getProperties("custom.properties");
        int iconPack = Integer.parseInt(properties.getProperty("IDSport"));

        // The icon drawable is found by name: the key name in lower case, an underscore, then the
        // sport number. For example, key "GOAL" with IDSport 3 looks up the drawable goal_3.
        if (mDataset[position].getKeyName() != null) {
            // icons
            holder.picto_event.setImageResource(context.getResources().getIdentifier(mDataset[position].getKeyName().toLowerCase() + "_" + iconPack, "drawable", context.getPackageName()));
        }

        // Special INFORMATION case : no grey time + no grey background
        if ("INFORMATION".equals(event.getKeyName()) && event.getIDTeam() == 0) {
            // Applies only to INFORMATION events with team 0. An INFORMATION event of a real team
            // gets the normal styling below.
            holder.text_time_event.setTextColor(ContextCompat.getColor(context, R.color.colorTextTime));
            holder.picto_event.setImageResource(R.drawable.information_1);
            holder.backgound_picto.setBackgroundResource(android.R.color.white);
            holder.backgound_comment.setBackgroundResource(android.R.color.white);
        }else {

            // A background colour flag of 1 marks an event for team colouring. The picto area
            // turns green for My_Team_Manager's team, or takes the not-like colour for any other
            // positive team ID, and both cases use white time text.
            if(mDataset[position].getBackground_color()==1){
                holder.backgound_comment.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                if(mDataset[position].getIDTeam() == My_Team_Manager) {
                    holder.backgound_picto.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreenText));
                    holder.text_time_event.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
                else if((mDataset[position].getIDTeam() != My_Team_Manager) && mDataset[position].getIDTeam()>0) {
                    holder.backgound_picto.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTextNotLike));
                    holder.text_time_event.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            } else {
                // Otherwise an info_temps flag of 1 paints both areas with colorMiTemps, and every
                // other event gets white areas with the usual time colour.
                if (mDataset[position].getInfo_temps() == 1) {
                    holder.backgound_picto.setBackgroundColor(ContextCompat.getColor(context, R.color.colorMiTemps));
                    holder.backgound_comment.setBackgroundColor(ContextCompat.getColor(context, R.color.colorMiTemps));
                    holder.text_time_event.setTextColor(ContextCompat.getColor(context, R.color.colorTextTime));
                } else {
                    holder.backgound_picto.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    holder.text_time_event.setTextColor(ContextCompat.getColor(context, R.color.colorTextTime));
                    holder.backgound_comment.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }

            }
        }

        holder.text_time_event.setText(event.getChrono());

        // Si l'event a été mis en évidence, je lui colle une petite étoile
        holder.star.setVisibility(event.isHighlighted() ? View.VISIBLE : View.GONE);

        // The player is appended after " : " when it is neither null nor empty. For example, name
        // "Goal" with player "P" gives "Goal : P".
        String eventText = mDataset[position].getName();
        if ( mDataset[position].getPlayer() != null && !mDataset[position].getPlayer().equals("")) {
            eventText += " : " + mDataset[position].getPlayer();
        }
        holder.text_name_event.setText(eventText);
        holder.text_comment_event.setText(mDataset[position].getComment());

        // The counters show the values held by the event. Reactions made in this row change only
        // the text, not the event.
        holder.text_like_counter.setText(mDataset[position].getLikeCounter() + "");
        holder.text_not_like_counter.setText(mDataset[position].getNotLikeCounter() + "");
        holder.text_applause_counter.setText(mDataset[position].getApplause() + "");
        holder.text_insult_counter.setText(mDataset[position].getSweetWords() + "");

        // If a like is already saved for this event, the user icon is shown and no listener is
        // added. Otherwise the like part gets the handler below.
        if(eventsLiked != null && eventsLiked.contains(String.valueOf(event.getIDEvent()))){
            holder.picto_like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.encourager_user));
        } else {
            holder.picto_like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.encourager));
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The ID is saved first, so the check in group_like keeps the panel from
                    // opening again for this event.
                    saveEventsLike(event.getIDEvent());

                    jump(holder.picto_like);
                    holder.picto_like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.encourager_user));
                    holder.like_dislike.setVisibility(View.GONE);
                    holder.row.setVisibility(View.VISIBLE);
                    if (event.getHasImage())
                        holder.imageHolder.setVisibility(View.VISIBLE);

                    // Shows the bound count plus one. For example, 4 likes become 5 on screen.
                    int likeCounter = event.getLikeCounter() + 1;
                    holder.text_like_counter.setText(likeCounter + "");

                    // When offline, a dialog is shown, but the request is still queued.
                    if (!AppStatus.getInstance(context).isOnline()) {
                        Tools.showDialog(context);
                    }

                    // Like API Service
                    MyAPI.init(context, Event.class, "basic").likeEvents(event.getIDEvent()).enqueue(new APICallback<ResponseBody>(context, null) {
                        @Override
                        public void onSuccess(ResponseBody body) {
                            // No success operation
                        }
                    });

                    // The panel was closed above, so the selection is cleared for the next
                    // group_like tap.
                    indexSelected = RecyclerView.NO_POSITION;

                }
            });
        }


        // Mirror of the like case, using the scale and wiggle animation and the notlike endpoint.
        if(eventsUnliked != null && eventsUnliked.contains(String.valueOf(event.getIDEvent()))){
            holder.picto_dislike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.siffler_user));
        } else {
            holder.picto_dislike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.siffler));
            holder.dislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    saveEventsUnlike(event.getIDEvent());

                    scale(holder.picto_dislike);
                    holder.picto_dislike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.siffler_user));
                    holder.like_dislike.setVisibility(View.GONE);
                    holder.row.setVisibility(View.VISIBLE);
                    if (event.getHasImage()) holder.imageHolder.setVisibility(View.VISIBLE);

                    int notLikeCounter = event.getNotLikeCounter() + 1;
                    holder.text_not_like_counter.setText(notLikeCounter + "");

                    if (!AppStatus.getInstance(context).isOnline()) {
                        Tools.showDialog(context);
                    }

                    // NotLike API Service
                    MyAPI.init(context, Event.class, "basic").notlikeEvents(event.getIDEvent()).enqueue(new APICallback<ResponseBody>(context, null) {
                        @Override
                        public void onSuccess(ResponseBody body) {
                            // No success operation
                        }
                    });

                    indexSelected = RecyclerView.NO_POSITION;

                }
            });
        }


        // The applause and insult icons only reflect saved state; their sessions start from the
        // group listeners above.
        if(eventsApplaused != null && eventsApplaused.contains(String.valueOf(event.getIDEvent()))){
            holder.picto_applause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.applause_green));
        } else {
            holder.picto_applause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.applause_grey));
        }


        if(eventsInsulted != null && eventsInsulted.contains(String.valueOf(event.getIDEvent()))){
            holder.picto_sweet_words.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sweet_words_red));
        } else {
            holder.picto_sweet_words.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sweet_words_grey));
        }


    }

    /**
     * Shown for any reaction or share tap when statusMatch is not 2. It is built on the adapter's
     * stored context.
     */
    private void showAlertNonLive(){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Match terminé");
        alert.setMessage("Vous ne pouvez effectuer cette action que lors d’un match en cours.");
        alert.setNeutralButton("Ok", null);
        alert.create().show();
    }

    /*
     *  Animations
     */
    private void leftToright(final LinearLayout layout_gone, final LinearLayout layout_visible, int distance){

        // Slides layout_gone right by distance and brings layout_visible in from -distance, both
        // over 500 ms. Visibility is switched at once, and with fillAfter false neither view keeps
        // an offset afterwards. For example, distance 1080 moves the outgoing view from x 0 to
        // 1080 and the incoming view from -1080 to 0.
        TranslateAnimation animationgauche = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, distance,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        animationgauche.setDuration(500);
        animationgauche.setFillAfter(false);
        layout_gone.startAnimation(animationgauche);
        layout_gone.setVisibility(View.GONE);

        TranslateAnimation animationdroite = new TranslateAnimation(
                Animation.ABSOLUTE, -distance,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        animationdroite.setDuration(500);
        animationdroite.setFillAfter(false);
        layout_visible.startAnimation(animationdroite);
        layout_visible.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of leftToright: layout_gone leaves to the left, and layout_visible comes in from
     * +distance.
     */
    private void rightToleft(final LinearLayout layout_gone, final LinearLayout layout_visible, int distance){

        TranslateAnimation animationdroite = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -distance,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        animationdroite.setDuration(500);
        animationdroite.setFillAfter(false);
        layout_gone.startAnimation(animationdroite);
        layout_gone.setVisibility(View.GONE);

        TranslateAnimation animationgauche = new TranslateAnimation(
                Animation.ABSOLUTE, distance,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        animationgauche.setDuration(500);
        animationgauche.setFillAfter(false);
        layout_visible.startAnimation(animationgauche);
        layout_visible.setVisibility(View.VISIBLE);

    }

    /**
     * Moves the icon 50 px up and back in 1 s. The keyframes sit at fractions 0, 0.5 and 1, and
     * the accelerate interpolator reaches 0.5 at about 707 ms, so the rise takes about 707 ms and
     * the drop about 293 ms.
     */
    private void jump(ImageView img){

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bounce = ObjectAnimator.ofFloat(img, "translationY", 0f, -50f, 0f);

        animatorSet.playTogether(bounce);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();

    }

    /**
     * Grows the icon to 1.5 times its size and back while it rocks between -20 and 20 degrees
     * twice, all within 1 s.
     */
    private void scale(ImageView img){

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(img, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(img, "scaleY", 1f, 1.5f, 1f);
        ObjectAnimator wiggleAnim = ObjectAnimator.ofFloat(img, "rotation", -20f, 0f, 20f,0f, -20f, 0f, 20f,0f);

        animatorSet.playTogether(scaleXAnim, scaleYAnim, wiggleAnim);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();

    }

    /**
     * The floating clap icon rises 320 px and fades out over 1 s. It also drifts sideways by a
     * random 0..79 px to a random side, reaching half the drift at the midpoint. For example,
     * driftDistance 60 with side -1 gives x values 0, -30, -60.
     */
    private void clap(ImageView img){

        AnimatorSet animatorSet = new AnimatorSet();

        int driftDistance = (int) (Math.random() * 80);
        int side = Math.random()>0.5?1:-1;

        int startX = 0,driftX = side *driftDistance;
        // The rise and alpha keyframes are evenly spaced, so at fraction 0.5 the icon is 160 px up
        // and half transparent; with the accelerate interpolator that point comes at about 707 ms.
        ObjectAnimator riseAnim = ObjectAnimator.ofFloat(img, "translationY", 0f,-80f, -160f, -240f, -320f);
        ObjectAnimator driftAnim = ObjectAnimator.ofFloat(img, "translationX", startX,(driftX/2), driftX);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(img, "alpha", 1.0f, 0.75f, 0.5f, 0.25f, 0.0f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(img, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(img, "scaleY", 1f, 1.5f, 1f);

        animatorSet.playTogether(riseAnim, driftAnim, fadeAnim, scaleXAnim, scaleYAnim);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();

    }

    /**
     * Method to animate the insult item
     * @param img
     * @param direction
     */
    private void insult(ImageView img, int direction){

        // Floats an insult icon 320 px up over 2 s while it fades and pulses as in clap().
        // direction modulo 4 picks the sideways path: 0 drifts 480 px right, 1 drifts 480 px left,
        // 2 drifts 180 px left and 3 drifts 180 px right. Taps 1, 2, 3 and 4 therefore use paths
        // 1, 2, 3 and 0.
        AnimatorSet animatorSet = new AnimatorSet();

        float[][] driftPaths =
                {
                        {0f, 60f, 120f, 180f, 240f, 300f, 360f, 420f, 480f},
                        {0f, -60f, -120f, -180f, -240f, -300f, -360f, -420f, -480f},
                        {0f, -20f, -40f, -80f, -100f, -120f, -140f, -160f, -180f},
                        {0f, 20f, 40f, 80f, 100f, 120f, 140f, 160f, 180f},
                };

        ObjectAnimator riseAnim =
                ObjectAnimator.ofFloat(img, "translationY", 0f,-40f, -80f,
                        -120f, -160f, -200f, -240f, -280f, -320f);
        ObjectAnimator driftAnim =
                ObjectAnimator.ofFloat(img, "translationX", driftPaths[direction % 4]);
        ObjectAnimator fadeAnim =
                ObjectAnimator.ofFloat(img, "alpha", 1.0f, 0.75f, 0.5f, 0.25f, 0.0f);
        ObjectAnimator scaleXAnim =
                ObjectAnimator.ofFloat(img, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator scaleYAnim =
                ObjectAnimator.ofFloat(img, "scaleY", 1f, 1.5f, 1f);

        animatorSet.playTogether(riseAnim, driftAnim, fadeAnim, scaleXAnim, scaleYAnim);
        animatorSet.setDuration(2000);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();

    }

    /**
     * Copies the stored set before adding, because a set returned by getStringSet must not be
     * changed, then stores the copy and makes it the in-memory set. Adding an ID that is already
     * present leaves the set unchanged.
     */
    private void saveEventsLike(int eventID) {

        SharedPreferences.Editor editor = myPrefs.edit();
        Set<String> set = new HashSet<>();
        set.addAll(myPrefs.getStringSet("eventsLiked", new HashSet<String>()));
        set.add(String.valueOf(eventID));
        this.eventsLiked = set;

        editor.putStringSet("eventsLiked", set);
        editor.apply();

    }

    /**
     * Same copy, add and store steps as saveEventsLike, for the eventsUnliked key.
     */
    private void saveEventsUnlike(int eventID) {

        SharedPreferences.Editor editor = myPrefs.edit();
        Set<String> set = new HashSet<>();
        set.addAll(myPrefs.getStringSet("eventsUnliked", new HashSet<String>()));
        set.add(String.valueOf(eventID));
        this.eventsUnliked = set;

        editor.putStringSet("eventsUnliked", set);
        editor.apply();

    }

    /**
     * Sends the final tap count as the "applause" form value for the event and ignores the
     * response body. Being offline only shows a dialog; the call is queued anyway.
     */
    private void closeApplause(String number, Event event) {

        HashMap<String, String> sendApplauseData = new LinkedHashMap();
        sendApplauseData.put("applause", number);

        if (!AppStatus.getInstance(context).isOnline()) {
            Tools.showDialog(context);
        }

        // Applause API Service
        MyAPI.init(context, Event.class, "basic").applauseEvents(event.getIDEvent(), sendApplauseData)
                .enqueue(new APICallback<ResponseBody>(context, null) {
                    @Override
                    public void onSuccess(ResponseBody body) {
                        // No success operation
                    }
                });
    }

    /**
     * Same as closeApplause, with the count under "sweet_words" and the insultEvents endpoint.
     */
    private void closeInsult(String number, Event event) {

        HashMap<String, String> sendInsultData = new LinkedHashMap();
        sendInsultData.put("sweet_words", number);

        if (!AppStatus.getInstance(context).isOnline()) {
            Tools.showDialog(context);
        }

        // Insult API Service
        MyAPI.init(context, Event.class, "basic").insultEvents(event.getIDEvent(), sendInsultData)
                .enqueue(new APICallback<ResponseBody>(context, null) {
                    @Override
                    public void onSuccess(ResponseBody body) {
                        // No success operation
                    }
                });
    }

    /**
     * Same copy, add and store steps for eventsApplaused. It is called only when a session closes
     * with at least one tap.
     */
    private void saveEventsApplause(int eventID) {

        SharedPreferences.Editor editor = myPrefs.edit();
        Set<String> set = new HashSet<>();
        set.addAll(myPrefs.getStringSet("eventsApplaused", new HashSet<String>()));
        set.add(String.valueOf(eventID));
        this.eventsApplaused = set;

        editor.putStringSet("eventsApplaused", set);
        editor.apply();

    }

    /**
     * Same copy, add and store steps for eventsInsulted. It is called only when a session closes
     * with at least one tap.
     */
    private void saveEventsInsults(int eventID) {

        SharedPreferences.Editor editor = myPrefs.edit();
        Set<String> set = new HashSet<>();
        set.addAll(myPrefs.getStringSet("eventsInsulted", new HashSet<String>()));
        set.add(String.valueOf(eventID));
        this.eventsInsulted = set;

        editor.putStringSet("eventsInsulted", set);
        editor.apply();

    }

    /**
     * Reads the prefs rather than the eventsApplaused field. The insult gate uses it to keep one
     * event from being both applauded and insulted.
     */
    private boolean hasAlreadyApplause(int eventID) {

        Set<String> blackList = new HashSet<>();
        blackList.addAll(myPrefs.getStringSet("eventsApplaused", new HashSet<String>()));

        return (!blackList.isEmpty() && blackList.contains(String.valueOf(eventID)));
    }

    /**
     * Prefs-based counterpart, used by the applause gate.
     */
    private boolean hasAlreadyInsulted(int eventID) {

        Set<String> blackList = new HashSet<>();
        blackList.addAll(myPrefs.getStringSet("eventsInsulted", new HashSet<String>()));

        return (!blackList.isEmpty() && blackList.contains(String.valueOf(eventID)));
    }

    /**
     * Share an event with a bitmap of the viewItem
     * @param event
     * @param v
     */
    private void share(Event event, View v){
        // Check the NB of shared events
        final SharedPreferences.Editor editor;
        // The per-match set holds the IDs already shared. A new ID is refused once the set has
        // NB_SHARE_MATCH entries, while an ID already in the set may be shared again without
        // counting. For example, with 3 IDs stored, a fourth event gets the alert, but one of the
        // three stored events goes through.
        Set<String> sharedItems = myPrefs.getStringSet("match_"+match.getIDMatch(), null);
        if (sharedItems != null && !sharedItems.contains(String.valueOf(event.getIDEvent())) && sharedItems.size() >= NB_SHARE_MATCH){
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("Limite atteinte") //set the title
                    .setPositiveButton(R.string.ok_text,null) //set positive button
                    .setMessage("Vous ne pouvez partager que " + NB_SHARE_MATCH + " évènnements par match.") //set message
            ;
            // Returns before any request, so nothing is sent or stored for a refused share.
            alert.create().show();
            return;
        } else if(sharedItems == null) {
            // First share of this match: the set starts with this ID.
            sharedItems = new HashSet<>();
            sharedItems.add(String.valueOf(event.getIDEvent()));
            editor = myPrefs.edit();
            editor.putStringSet("match_"+match.getIDMatch(), sharedItems);
            editor.apply();
        } else if(!sharedItems.contains(String.valueOf(event.getIDEvent()))) {
            // Copy the set: the instance returned by the prefs must not be modified
            sharedItems = new HashSet<>(sharedItems);
            sharedItems.add(String.valueOf(event.getIDEvent()));
            editor = myPrefs.edit();
            editor.putStringSet("match_"+match.getIDMatch(), sharedItems);
            editor.apply();
        }

        // IDClub and IDSport come from custom.properties and the share base URL from
        // config.properties. parseInt throws if either ID is missing or not a number.
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(context);
        Properties props = assetsPropertyReader.getProperties("custom.properties");

        final Properties config = assetsPropertyReader.getProperties("config.properties");

        final int ID_Club = Integer.parseInt(props.getProperty("IDClub"));
        final int ID_Sport = Integer.parseInt(props.getProperty("IDSport"));
        final String URLShare = config.getProperty("URLPathShare");

        APIServices apiServices = MyAPI.init(context, ApplicationInfo.class, "basic");
        // Only the upload callback below hides the loader, on success or on failure.
        matchLiveEventsFragment.showLoader();

        // Share API Service
        apiServices.shareEvents(event.getIDEvent())
                .enqueue(new APICallback<ResponseBody>(context, null) {
                    @Override
                    public void onSuccess(ResponseBody body) {
                        // No success operation
                    }
                });

        // Snapshot of the view passed in, the picto background, compressed to JPEG at quality 100
        // and sent as the multipart field "splashscreen" with file name splashscreen.jpg.
        Bitmap bmp = Tools.getBitmapFromView(v);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        MultipartBody.Part image = MultipartBody.Part.createFormData("splashscreen", "splashscreen.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), stream.toByteArray()));

        // Send picture of the shared event
        apiServices = MyAPI.init(context, Void.class, "basic");
        // Copied into a final local so the callback can use it.
        final int idEvent = event.getIDEvent();
        apiServices.shareEvent(ID_Club, idEvent, image).enqueue(new APICallback <ResponseBody>(context, null){

            @Override
            public void onSuccess(ResponseBody body) {
                matchLiveEventsFragment.hideLoader();
                // The link joins the configured base URL with the club, sport and event IDs. For
                // example, club 12, sport 3 and event 845 give
                // <base>/?type=event&club=12&sport=3&id=845.
                String shareURL = URLShare + "/?type=event&club=" + ID_Club + "&sport="+ ID_Sport + "&id=" + idEvent;

                Tools.shareImage(null, context, shareURL, "Partager cet évènnement de match");
            }

            @Override
            public void onFail(boolean isConnectionError) {
                // The event ID was added to the match's share set before the upload, so a failed
                // share still counts toward the limit.
                matchLiveEventsFragment.hideLoader();
                Toast.makeText(context, "Erreur lors du partage", Toast.LENGTH_SHORT).show();
            }

        });

    }

    private void zoomImage(Bitmap bitmap) {
        matchLiveEventsFragment.showImageExpanded(bitmap);
    }

    /**
     * Progressbar animation
     */
    private class ProgressBarAnimation extends Animation {
        /**
         * View animation that drives a ProgressBar's value rather than moving the view. The fields
         * hold the bar and the range of values.
         */
        private ProgressBar progressBar;
        private float from;
        private float  to;

        ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
            super();
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear in the interpolated time: from 0 to 100 at 0.35 gives 35, which is truncated
            // to an int for setProgress.
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);
        }
    }


}
