/*
 * Shows each Match as a live row: scores, logos, team and club names and match type, plus a clock
 * that ticks once a second. Each bind subscribes the device to the match's Firebase refresh topic
 * and starts a Runnable that is kept on the ViewHolder and posted on the row view. Each tick calls
 * getTimePassed, which clears seven adapter-wide phase flags, sets them again from the match's
 * events and returns the seconds played. The tick then reads those flags to show either a fixed
 * phase time or the running minutes:seconds. The flags are shared by all rows, so they describe a
 * match only between a getTimePassed call and the branch that follows it.
 */
package net.renberia.appsport.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.models.Event;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.Tools;

public class HomeLiveAdapter extends HomeAdapter {

    private Context context;
    /**
     * These are phase flags shared by every row. getTimePassed resets all of them and sets them
     * from one match's events, and the timer reads them right after that.
     */
    private boolean halfBool = false;
    private boolean repriseHalf = false;
    private boolean prolongation = false;
    private boolean repriseProl = false;
    private boolean fin = false;
    private boolean finTempsRel = false;
    private boolean halfProlog = false;


    private static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView text_score_team_1;
        public ImageView logo_club_team_1;
        public TextView text_name_team_1;
        public TextView text_club_team_1;
        public TextView text_score_team_2;
        public ImageView logo_club_team_2;
        public TextView text_name_team_2;
        public TextView text_club_team_2;
        public TextView text_timer_match;
        public TextView text_type_of_match;
        /**
         * Holds the Runnable currently posted for this row, so the next bind can remove it before
         * posting a new one.
         */
        Runnable timer;

        ViewHolder(View view) {
            super(view);
            text_score_team_1 = view.findViewById(R.id.text_score_team_1);
            logo_club_team_1 = view.findViewById(R.id.logo_club_team_1);
            text_name_team_1 = view.findViewById(R.id.text_name_team_1);
            text_club_team_1 = view.findViewById(R.id.text_club_team_1);
            text_score_team_2 = view.findViewById(R.id.text_score_team_2);
            logo_club_team_2 = view.findViewById(R.id.logo_club_team_2);
            text_name_team_2 = view.findViewById(R.id.text_name_team_2);
            text_club_team_2 = view.findViewById(R.id.text_club_team_2);
            text_timer_match = view.findViewById(R.id.text_timer_match);
            text_type_of_match = view.findViewById(R.id.text_type_of_match);
        }
    }

    public HomeLiveAdapter(List<Match> matches) {
        super(matches);
    }

    @Override
    public HomeLiveAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // onBindViewHolder reads this field, so the context has to be stored here before any row
        // is bound.
        context = MainActivityMenu.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_live, parent, false);
        return new HomeLiveAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only builds this ViewHolder type. The topic
        // subscription below runs on every bind, not once per match.
        final HomeLiveAdapter.ViewHolder viewHolder = (HomeLiveAdapter.ViewHolder) holder;

        // Subscribe to topic
        subscribe_topic_refresh(mDataset.get(position).getIDMatch());

        //score
        viewHolder.text_score_team_1.setText("" + mDataset.get(position).getScoreTeam1());
        viewHolder.text_score_team_2.setText("" + mDataset.get(position).getScoreTeam2());

        // The properties file is read and parsed on each bind, and a missing or non-numeric
        // IDSport makes parseInt throw.
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(context);
        Properties p = assetsPropertyReader.getProperties("custom.properties");
        String IDSport = p.getProperty("IDSport");

        // A value of 1 picks logo_default and 2 picks logo_default_foot. Any other value sets
        // nothing, so the row keeps its earlier logo until Picasso replaces it.
        if (Integer.parseInt(IDSport) == 1) {
            viewHolder.logo_club_team_1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default));
            viewHolder.logo_club_team_2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default));
        } else if (Integer.parseInt(IDSport) == 2) {
            viewHolder.logo_club_team_1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default_foot));
            viewHolder.logo_club_team_2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default_foot));
        }

        //logo
        if (mDataset.get(position).getLogoClubTeam1() != null) {
            Picasso.with(context).load(mDataset.get(position).getLogoClubTeam1()).into(viewHolder.logo_club_team_1);
        }
        if (mDataset.get(position).getLogoClubTeam2() != null) {
            Picasso.with(context).load(mDataset.get(position).getLogoClubTeam2()).into(viewHolder.logo_club_team_2);
        }

        //team
        if (mDataset.get(position).getTeam1() != null) {
            viewHolder.text_name_team_1.setText("" + mDataset.get(position).getTeam1());
        } else {
            viewHolder.text_name_team_1.setText("");
        }
        if (mDataset.get(position).getTeam2() != null) {
            viewHolder.text_name_team_2.setText("" + mDataset.get(position).getTeam2());
        } else {
            viewHolder.text_name_team_2.setText("");
        }

        //club                                //ellipsize = "end" numberofmaxlines = 2
        viewHolder.text_club_team_1.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.text_club_team_1.setMaxLines(2);
        viewHolder.text_club_team_1.setText("" + mDataset.get(position).getClubTeam1());
        viewHolder.text_club_team_2.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.text_club_team_2.setMaxLines(2);
        viewHolder.text_club_team_2.setText("" + mDataset.get(position).getClubTeam2());

        //Type of match
        StringBuilder textTypeOfMatch = new StringBuilder("");
        // Keeps at most the first two '|' parts, with a newline between them only when the first
        // part is not empty. "A|B" gives two lines and "|B" gives only "B".
        String[] splits = mDataset.get(position).getTypeOfMatch().split("\\|");
        if (splits.length >= 1) {
            if (splits[0].length() > 0) {
                textTypeOfMatch.append(splits[0]);
            }
        }
        if (splits.length >= 2) {
            if (textTypeOfMatch.length() > 0) {
                textTypeOfMatch.append("\n");
            }
            textTypeOfMatch.append(splits[1]);
        }
        viewHolder.text_type_of_match.setText(textTypeOfMatch.toString());

        //Timer live
        final Match match = mDataset.get(position);
        // Runs immediately, then reposts itself every second on the row, which holds it while off
        // the window; a new bind of the row replaces it.
        viewHolder.itemView.removeCallbacks(viewHolder.timer);
        // Each tick recomputes the time from the events and the current clock, so the value shown
        // does not depend on how many ticks have run.
        viewHolder.timer = new Runnable() {
            @Override
            public void run() {
                TextView text_timer_match = viewHolder.text_timer_match;
                DateFormat dtFormat = new SimpleDateFormat("HH:mm:ss", Locale.FRENCH);
                // getTimePassed also sets the phase flags that the branches below read, so it has
                // to run before them.
                long msTimePassed = getTimePassed(match) * 1000;
                // This has to be set before format. In the device zone the hour part would include
                // the zone's offset instead of the elapsed hours.
                dtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Formatting elapsed milliseconds as a UTC time of day yields the duration's
                // hours, minutes and seconds: 3,305,000 ms gives "00:55:05".
                String dt = dtFormat.format(msTimePassed);
                int durationMatchHalf = (match.getDuration() / 2);

                // The first matching branch wins. A half time with no restart yet freezes at half
                // the duration, so a duration of 90 shows "45:00".
                if (halfBool && !prolongation && !repriseHalf) {
                    text_timer_match.setText(durationMatchHalf + ":00");
                } else if (fin && !prolongation) {
                    text_timer_match.setText(match.getDuration() + ":00");
                } else if (prolongation && !repriseProl && halfProlog) {
                    text_timer_match.setText((match.getDuration() + 15) + ":00");
                } else if (finTempsRel && !prolongation) {
                    text_timer_match.setText(match.getDuration() + ":00");
                } else if (prolongation && fin) {
                    text_timer_match.setText((match.getDuration() + 30) + ":00");
                } else {
                    // Hours fold into minutes and seconds get two digits, so "01:02:07" becomes
                    // "62:07".
                    StringTokenizer tokenizer = new StringTokenizer(dt, ":");
                    int hours = Integer.parseInt(tokenizer.nextToken());    // la première partie est hours
                    int minutes = Integer.parseInt(tokenizer.nextToken());    // la deuxième est minutes
                    int seconds = Integer.parseInt(tokenizer.nextToken());    // la troisième est les secondes
                    text_timer_match.setText((minutes + (hours * 60)) + ":" + (seconds < 10 ? "0" + seconds : seconds));
                }

                viewHolder.itemView.postDelayed(this, 1000);
            }
        };
        // A delay of 0 queues the first tick on the row's message queue instead of running it
        // inside the bind.
        viewHolder.itemView.postDelayed(viewHolder.timer, 0);
    }

    /**
     * Returns the seconds played by replaying the events. startTime is the moment the current
     * period counts from, and timePassed holds the milliseconds already played before that period.
     * With a duration of 90, a second-half REPRISE sets 2,700,000 ms, and 10 min 5 s after it the
     * result is (2,700,000 + 605,000) / 1000 = 3305.
     */
    private long getTimePassed(Match match) {

        // Every flag starts false on each call, so nothing carries over from the last match
        // checked.
        halfProlog = false;
        finTempsRel = false;
        fin = false;
        repriseProl = false;
        prolongation = false;
        repriseHalf = false;
        halfBool = false;
        int durationMatchHalf = (match.getDuration() / 2);

        // Get timestamp
        long timestamp = 0;
        // Takes the current time and converts it from the default zone ID to UTC. If the
        // conversion throws, timestamp stays 0.
        try {
            Date dateTimestamp = new Date();
            dateTimestamp = Tools.convertDate(dateTimestamp, TimeZone.getDefault().getID(), TimeZone.getTimeZone("UTC").getID());
            timestamp = dateTimestamp.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long timePassed = 0, startTime = 0;

        // Events are applied from the last array index to the first. Branches for later phases
        // test flags set by events applied earlier, so this order decides which branch each event
        // takes.
        for (int i = match.getEvents().length - 1; i >= 0; i--) {
            final Event event = match.getEvents()[i];

            try {
                long time = Tools.convertDate(event.getDate(), TimeZone.getTimeZone("UTC").getID(), TimeZone.getDefault().getID()).getTime();
                // getDate parses a new Date from the event's text on each call, so this sets a
                // copy and the stored event time never shifts.
                event.getDate().setTime(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // DEBUT_DE_MATCH starts the count with nothing played before it.
            if (event.getKeyName().equals("DEBUT_DE_MATCH")) {
                //Debut match
                startTime = event.getDate().getTime();
            } else if (event.getKeyName().equals("MI_TEMPS") && !prolongation) {
                //Fin première mi-temps
                halfBool = true;

            } else if (halfBool && event.getKeyName().equals("REPRISE") && !prolongation) {
                //Début d'la deuxième mi-temps
                repriseHalf = true;
                // The second half counts from this restart, with half the duration already played:
                // 45 × 60 × 1000 = 2,700,000 ms for a duration of 90.
                startTime = event.getDate().getTime();
                timePassed = durationMatchHalf * 60 * 1000;
            } else if (event.getKeyName().equals("DEBUT_DES_PROLONGATIONS")) {
                //Début prolongations
                prolongation = true;
                // Extra time counts from its start, with the full duration already played.
                startTime = event.getDate().getTime();
                timePassed = (match.getDuration()) * 60 * 1000;
            } else if (event.getKeyName().equals("FIN_DU_TEMPS_REGLEMENTAIRE")) {
                finTempsRel = true;
            } else if (prolongation && event.getKeyName().equals("MI_TEMPS") && !repriseProl) {
                // MI_TEMPS only reaches this branch once prolongation is set, because the earlier
                // MI_TEMPS branch needs prolongation false.
                halfProlog = true;
            } else if (prolongation && event.getKeyName().equals("REPRISE") && halfBool && !repriseProl) {
                // Needs both halfBool from a regular half time and prolongation, and counts on
                // from the duration plus 15 minutes.
                repriseProl = true;
                startTime = event.getDate().getTime();
                timePassed = (match.getDuration() + 15) * 60 * 1000;
            } else if (event.getKeyName().equals("FIN_DE_MATCH") || event.getKeyName().equals("FIN_DES_PROLONGATIONS")) {
                // Either end event sets fin, and the timer then tells the two apart by
                // prolongation.
                fin = true;
            }
        }

        // When no start event was seen, startTime stays 0 and the whole timestamp is added.
        timePassed += (timestamp - startTime);

        // Integer division drops the leftover milliseconds.
        return timePassed / 1000;
    }

    private void subscribe_topic_refresh(int IDMatch) {
        // The topic name is built from the match ID, so ID 42 gives "match-42-refresh".
        FirebaseMessaging.getInstance().subscribeToTopic("match-" + IDMatch + "-refresh");
    }

    /**
     * Keeps the given list reference itself and redraws every row.
     */
    public void refresh(List<Match> matchs) {
        this.mDataset = matchs;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
