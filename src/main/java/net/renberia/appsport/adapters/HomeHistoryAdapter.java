/*
 * Turns each Match in the list inherited from HomeAdapter (mDataset) into an item_home_history row
 * showing both scores, team logos, team and club names, the match date converted from UTC to the
 * device zone, and a match type of one or two lines. onCreateViewHolder inflates the row and
 * stores the context that onBindViewHolder later uses for the properties file, the drawables and
 * Picasso, so a bind relies on a create on this adapter having run first. ViewHolder looks up the
 * row's views once, so each rebind only sets values. refresh swaps the list and redraws every row.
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

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.Tools;

public class HomeHistoryAdapter extends HomeAdapter {

    /**
     * Set on each onCreateViewHolder from MainActivityMenu and null until the first row is
     * created.
     */
    private Context context;

    /**
     * Looks up every view once per inflated row, so a recycled row is rebound without further
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView text_score_team_1;
        public ImageView logo_club_team_1;
        public TextView text_name_team_1;
        public TextView text_club_team_1;
        public TextView text_score_team_2;
        public ImageView logo_club_team_2;
        public TextView text_name_team_2;
        public TextView text_club_team_2;
        public TextView text_date_hour_match;
        public TextView text_type_of_match;


        public ViewHolder(View view) {
            super(view);
            text_score_team_1 = view.findViewById(R.id.text_score_team_1);
            logo_club_team_1 = view.findViewById(R.id.logo_club_team_1);
            text_name_team_1 = view.findViewById(R.id.text_name_team_1);
            text_club_team_1 = view.findViewById(R.id.text_club_team_1);
            text_score_team_2 = view.findViewById(R.id.text_score_team_2);
            logo_club_team_2 = view.findViewById(R.id.logo_club_team_2);
            text_name_team_2 = view.findViewById(R.id.text_name_team_2);
            text_club_team_2 = view.findViewById(R.id.text_club_team_2);
            text_date_hour_match = view.findViewById(R.id.text_date_jour_match);
            text_type_of_match = view.findViewById(R.id.text_type_of_match);
        }
    }

    public HomeHistoryAdapter(List<Match> matches) {
        super(matches);
    }

    @Override
    public HomeHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // onBindViewHolder reads this field, so the context has to be stored here before any row
        // is bound.
        context = MainActivityMenu.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_history, parent, false);
        return new HomeHistoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only returns this ViewHolder type.
        final HomeHistoryAdapter.ViewHolder viewHolder = (HomeHistoryAdapter.ViewHolder) holder;

        //score
        viewHolder.text_score_team_1.setText("" + mDataset.get(position).getScoreTeam1());
        // The empty-string prefix turns each score into text, so a score of 3 is shown as "3".
        viewHolder.text_score_team_2.setText("" + mDataset.get(position).getScoreTeam2());

        // IDSport is read from custom.properties again on every bind, and Integer.parseInt throws
        // NumberFormatException when the key is missing or not a number.
        String IDSport = new AssetsPropertyReader(context).getProperties("custom.properties").getProperty("IDSport");

        // A value of 1 picks logo_default and 2 picks logo_default_foot. Any other value sets
        // nothing, so a recycled row keeps its earlier logo.
        if (Integer.parseInt(IDSport) == 1) {
            viewHolder.logo_club_team_1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default));
            viewHolder.logo_club_team_2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default));
        } else if (Integer.parseInt(IDSport) == 2) {
            viewHolder.logo_club_team_1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default_foot));
            viewHolder.logo_club_team_2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default_foot));
        }

        //logo
        if (mDataset.get(position).getLogoClubTeam1() != null) {
            // Picasso draws the remote logo over the default set above, and the default stays when
            // the logo is null.
            Picasso.with(context).load(mDataset.get(position).getLogoClubTeam1()).into(viewHolder.logo_club_team_1);
        }
        if (mDataset.get(position).getLogoClubTeam2() != null) {
            Picasso.with(context).load(mDataset.get(position).getLogoClubTeam2()).into(viewHolder.logo_club_team_2);
        }

        //team
        if (mDataset.get(position).getTeam1() != null) {
            // A null team name clears the text, so a recycled row never shows the name from its
            // earlier match.
            viewHolder.text_name_team_1.setText("" + mDataset.get(position).getTeam1());
        } else {
            viewHolder.text_name_team_1.setText("");
        }
        if (mDataset.get(position).getTeam2() != null) {
            viewHolder.text_name_team_2.setText("" + mDataset.get(position).getTeam2());
        } else {
            viewHolder.text_name_team_2.setText("");
        }

        //club                                //ellipsize = "end" numbermaxlines = 2
        viewHolder.text_club_team_1.setEllipsize(TextUtils.TruncateAt.END);
        // Club names wrap to at most two lines and end in an ellipsis when they run longer.
        viewHolder.text_club_team_1.setMaxLines(2);
        viewHolder.text_club_team_1.setText("" + mDataset.get(position).getClubTeam1());
        viewHolder.text_club_team_2.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.text_club_team_2.setMaxLines(2);
        viewHolder.text_club_team_2.setText("" + mDataset.get(position).getClubTeam2());

        //Date
        Date date = null;
        try {
            // The stored date is converted from the UTC zone ID to the device's default zone
            // before it is formatted.
            date = Tools.convertDate(mDataset.get(position).getDate(), TimeZone.getTimeZone("UTC").getID(), TimeZone.getDefault().getID());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Weekday and month names come out in French, and hour and minute are joined by 'h', so
        // hour 20 and minute 5 give "20h05".
        SimpleDateFormat sdf = new SimpleDateFormat("'Le' EEEE d MMMM yyyy '-' HH'h'mm", Locale.FRENCH);
        viewHolder.text_date_hour_match.setText(sdf.format(date));

        //Type of match
        StringBuilder textTypeOfMatch = new StringBuilder("");
        // Only the first two '|' parts are used. "A|B|C" gives "A", a newline, then "B". "|B"
        // gives just "B". "A" gives "A".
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
    }

    /**
     * Keeps the given list reference itself and redraws every row, because notifyDataSetChanged
     * carries no item positions.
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
