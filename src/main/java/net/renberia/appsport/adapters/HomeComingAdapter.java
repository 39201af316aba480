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
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.Tools;

public class HomeComingAdapter extends HomeAdapter {

    private Context context;

    public HomeComingAdapter(List<Match> myDataset) {
        super(myDataset);
    }

    // This method creates views for the RecyclerView by inflating the layout
    // Inflate the layout called "item_home_coming"
    // into a view so that it can be added to the RecyclerView from Viewholder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflater and the image, drawable and property lookups below all use the activity's
        // static context rather than parent.getContext().
        context = MainActivityMenu.getContext();

        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_home_coming, parent, false));

    }

    // This method puts all data inside the view according to the viewHolder binded
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder vh = (ViewHolder) holder;
        // A recycled row stops the countdown of the match it showed before.
        vh.itemView.removeCallbacks(vh.timer);

        // Normalisation de la date du match
        SimpleDateFormat sdfutc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        SimpleTimeZone utcZone = new SimpleTimeZone(2, "UTC");
        sdfutc.setTimeZone(utcZone);

        Date matchDateUtc = mDataset.get(position).getDate();
        try {
            matchDateUtc = sdfutc.parse(sdfutc.format(mDataset.get(position).getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Comparaison de la date avec la date actuelle
        Date nowUtc = new Date();

        // TimeZone difference between device and server
        try {
            // Shifts the device's "now" into UTC wall-clock time so that it compares like for like
            // with the match date, which is stored as UTC.
            nowUtc = Tools.convertDate(nowUtc, TimeZone.getDefault().getID(), TimeZone.getTimeZone("UTC").getID());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diff = matchDateUtc.getTime() - nowUtc.getTime();

        // Whole days remaining are shown as "J - n". For example, 50 hours gives toDays of 2, so
        // the label reads "J - 2".
        if (TimeUnit.MILLISECONDS.toDays(diff) >= 1) {
            vh.text_decompte_match.setText("J - " + TimeUnit.MILLISECONDS.toDays(diff));
        } else {
            if ( TimeUnit.MILLISECONDS.toSeconds(diff) <= 0 ) {
                vh.text_decompte_match.setText("-00:00:00");
            } else {
                // Under one day, a countdown starts and reposts itself every second on the row,
                // which holds it while off the window, until the match starts.
                final Date finalMatchDateUtc = matchDateUtc;
                vh.timer = new Runnable() {
                    @Override
                    public void run() {

                        Date nowDate = new Date();
                        // TimeZone difference between device and server
                        try {
                            nowDate = Tools.convertDate(nowDate, TimeZone.getDefault().getID(), TimeZone.getTimeZone("UTC").getID());
                        } catch (ParseException e) {
                            e.printStackTrace();
                            nowDate = null;
                        }
                        long diffC = finalMatchDateUtc.getTime() - nowDate.getTime();
                        if (TimeUnit.MILLISECONDS.toSeconds(diffC) <= 0) {
                            vh.text_decompte_match.setText("-00:00:00");
                            return;
                        }

                        SimpleDateFormat sdfC = new SimpleDateFormat("HH:mm:ss", Locale.FRENCH);
                        sdfC.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // The millisecond difference is formatted as a UTC time of day to give
                        // HH:mm:ss. For example, 3,725,000 ms shows as "01:02:05". Past 24 hours
                        // the value wraps.
                        vh.text_decompte_match.setText("-" + sdfC.format(diffC));

                        vh.itemView.postDelayed(this, 1000);
                    }
                };
                vh.itemView.postDelayed(vh.timer, 0);
            }
        }

        Properties p;
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(context);
        p = assetsPropertyReader.getProperties("custom.properties");
        String IDSport = p.getProperty("IDSport");

        // IDSport selects the placeholder logo: 1 uses the default logo and 2 uses the football
        // logo. parseInt throws if the property is missing or not a number.
        if( Integer.parseInt(IDSport) == 1){
            vh.logo_club_team_1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default));
            vh.logo_club_team_2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default));
        } else if(Integer.parseInt(IDSport) == 2) {
            vh.logo_club_team_1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default_foot));
            vh.logo_club_team_2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default_foot));
            vh.logo_club_team_2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_default_foot));
        }

        // Placeholders are set first so that a recycled row never keeps the previous match's logo
        // when this match has no logo URL.
        if(mDataset.get(position).getLogoClubTeam1() != null){
            Picasso.with(context).load(mDataset.get(position).getLogoClubTeam1()).into(vh.logo_club_team_1);
        }
        if(mDataset.get(position).getLogoClubTeam2() != null){
            Picasso.with(context).load(mDataset.get(position).getLogoClubTeam2()).into(vh.logo_club_team_2);
        }

        // Conversion date UTC en locale
        Date matchDateLocal = null;
        try {
            // Converts the stored UTC date to device time for display. If the conversion fails,
            // matchDateLocal stays null and format will then throw.
            matchDateLocal = Tools.convertDate(mDataset.get(position).getDate(), TimeZone.getTimeZone("UTC").getID(), TimeZone.getDefault().getID());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        vh.text_date_jour_match.setText(new SimpleDateFormat("'Le' EEEE d MMMM yyyy '-' HH'h'mm", Locale.FRENCH).format(matchDateLocal));

        if(mDataset.get(position).getTeam1() != null){
            vh.text_name_team_1.setText( "" + mDataset.get(position).getTeam1());
        } else {
            vh.text_name_team_1.setText( "" );
        }

        if(mDataset.get(position).getTeam2() != null){
            vh.text_name_team_2.setText( "" + mDataset.get(position).getTeam2());
        } else {
            vh.text_name_team_2.setText(  "" );
        }

        vh.text_club_team_1.setEllipsize(TextUtils.TruncateAt.END);
        vh.text_club_team_1.setMaxLines(2);
        // String concatenation means a null club name shows as the text "null".
        vh.text_club_team_1.setText( "" + mDataset.get(position).getClubTeam1());

        vh.text_club_team_2.setEllipsize(TextUtils.TruncateAt.END);
        vh.text_club_team_2.setMaxLines(2);
        vh.text_club_team_2.setText( "" + mDataset.get(position).getClubTeam2());

        String text = "";
        // getTypeOfMatch is expected to be "a|b" and is shown on two lines. For "Cup|Round 2" the
        // result is "Cup\nRound 2". With "|b" the text shows only "b", with no leading newline.
        // Any parts after the second are ignored.
        String[] separated = mDataset.get(position).getTypeOfMatch().split("\\|");
        if( separated.length > 0 ){
            if( separated[0].length() >0 ) text += separated[0];
        }

        if( separated.length > 1 ){
            if( text.length() > 0 ) text +=  "\n";
            text += separated[1];
        }

        vh.text_type_of_match.setText(text);
    }

    // Replaces the dataset and refreshes the list
    public void refresh(List<Match> mDataset) {
        this.mDataset = mDataset;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo_club_team_1;
        public TextView text_name_team_1;
        public TextView text_club_team_1;
        public ImageView logo_club_team_2;
        public TextView text_name_team_2;
        public TextView text_club_team_2;
        TextView text_decompte_match;
        TextView text_date_jour_match;
        public TextView text_type_of_match;
        Runnable timer;

        ViewHolder(View itemView) {
            super(itemView);

            logo_club_team_1 = itemView.findViewById(R.id.logo_club_team_1);
            text_name_team_1 = itemView.findViewById(R.id.text_name_team_1);
            text_club_team_1 = itemView.findViewById(R.id.text_club_team_1);
            logo_club_team_2 = itemView.findViewById(R.id.logo_club_team_2);
            text_name_team_2 = itemView.findViewById(R.id.text_name_team_2);
            text_club_team_2 = itemView.findViewById(R.id.text_club_team_2);
            text_decompte_match = itemView.findViewById(R.id.text_decompte_match);
            text_date_jour_match = itemView.findViewById(R.id.text_date_jour_match);
            text_type_of_match = itemView.findViewById(R.id.text_type_of_match);

        }
    }

}
